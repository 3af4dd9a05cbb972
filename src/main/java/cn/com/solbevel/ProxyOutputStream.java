/*
 * An ObjectOutputStream that writes each TaintKey in the graph as a SerialRef wrapping that key.
 * All other objects go through the default replacement unchanged.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

final class ProxyOutputStream extends ObjectOutputStream
{
    ProxyOutputStream(final OutputStream out) throws IOException {
        super(out);
        // Without this, ObjectOutputStream never calls replaceObject, so TaintKey instances would
        // be written as themselves.
        this.enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(final Object object) throws IOException {
        if (object instanceof TaintKey) {
            return new SerialRef((TaintKey)object);
        }
        return super.replaceObject(object);
    }
}
