/*
 * Pool with exactly poolSize threads, where extra tasks wait in an unbounded LinkedBlockingQueue;
 * the zero keep-alive has no effect because core threads do not time out by default.
 */
package cn.com.solbevel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class FixedThreadPool extends NamedThreadPool {
    FixedThreadPool(int poolSize, String namePrefix) {
        super(
            poolSize,
            poolSize,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            namePrefix
        );
    }
}
