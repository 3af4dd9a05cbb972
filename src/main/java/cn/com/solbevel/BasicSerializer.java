/*
 * Writes a batch of Serializable items to the stream from a StreamProvider and times the write in
 * a Profiler scope named by target; AsyncSerializer reuses it for each queued batch.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BasicSerializer implements BatchSerializer {

    @NotNull
    private final String target;
    protected String label = "BasicSerializer";

    public BasicSerializer(@NotNull String target) {
        this.target = target;
    }

    @Override
    public void serialize(List<? extends Serializable> items, StreamProvider targetBroker) {
        try (ScopedTimer ignored = Profiler.startScope(target);
             ObjectOutputStream os = targetBroker.getStream()) {
            for (final Serializable item : items) {
                // Stops before the next item once the thread is interrupted; isInterrupted leaves
                // the flag set, and items already written stay in the stream.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                os.writeObject(item);
            }
        } catch (IOException e) {
            // IOException is logged and rethrown unchecked. Any other exception propagates once finish has run.
            logError("exception in " + label, e);
            throw new UncheckedIOException(e);
        } finally {
            // Runs after try-with-resources has closed the stream and the timer, on success or
            // failure.
            targetBroker.finish();
        }
    }

    protected void logError(String s, Throwable e) {
        ProjectLogger.fine(s, e);
    }

    @Override
    public void close() {
        // no op
    }
}
