/*
 * getStream supplies the stream for one batch and may throw IOException, and finish signals the
 * end of the batch.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Hands a BatchSerializer the stream to write one batch to, and is told when the batch is done.
 */
public interface StreamProvider {

    ObjectOutputStream getStream() throws IOException;

    void finish();
}
