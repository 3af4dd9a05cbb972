/*
 * Object stream that replaces each deserialized SerialRef with whatever its resolve method returns
 * for the given TaintCalculator, and passes other objects on unchanged.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

final class ResolvingObjectInputStream extends ObjectInputStream {
    private TaintCalculator resolver;

    ResolvingObjectInputStream(InputStream in, TaintCalculator resolver) throws IOException {
        super(in);
        this.resolver = resolver;
        // Without this call the stream never invokes resolveObject.
        enableResolveObject(true);
    } 

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof SerialRef) {
            return ((SerialRef) obj).resolve(resolver);
        } else {
            return super.resolveObject(obj);
        }
    } 
}
