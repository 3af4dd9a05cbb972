/*
 * Reverses the replacement made on writing: every EngineResolvableRef read is looked up in the
 * engine and becomes the live object. With a null engine the references are passed on to the
 * parent's resolveObject unchanged. Closing the stream completes the pending circular collections
 * before releasing the underlying stream.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what {@link ContextReplacingOutputStream} writes: each reference is resolved through the
 * engine into the live object. Closing the stream fills the circular hash maps and sets.
 */
public class ContextualInputStream extends CircularObjectInputStream {

    private final AnalysisEngine engine;

    public ContextualInputStream(InputStream in, AnalysisEngine engine, boolean allowCircular) throws IOException {
        super(in, allowCircular);
        this.engine = engine;
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (engine != null && obj instanceof EngineResolvableRef) {
            return ((EngineResolvableRef) obj).resolve(engine);
        }
        return super.resolveObject(obj);
    }

    @Override
    public void close() throws IOException {
        // finish runs before super.close. Collections read through this stream may stay unfilled
        // until close is called.
        finish();
        super.close();
    }
}
