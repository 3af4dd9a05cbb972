/*
 * Thread pool with no core threads and no upper limit on thread count, where idle threads exit
 * after sixty seconds.
 */
package cn.com.solbevel;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

class CachedThreadPool extends NamedThreadPool {
    CachedThreadPool(String namePrefix) {
        // A SynchronousQueue holds no tasks, so each submission goes straight to a free thread or
        // starts a new one.
        super(
            0,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            namePrefix
        );
    }
}
