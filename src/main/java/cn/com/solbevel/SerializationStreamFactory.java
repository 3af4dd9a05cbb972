/*
 * Supplies the object streams that ObjectStreamSerializer uses for TaintSet values. Writing goes
 * through ProxyOutputStream. Reading goes through ResolvingObjectInputStream, which receives the
 * TaintCalculator given to the constructor.
 */
package cn.com.solbevel;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class SerializationStreamFactory extends ObjectStreamSerializer<TaintSet> {
    private TaintCalculator resolver;

    public SerializationStreamFactory(TaintCalculator resolver) {
        this.resolver = resolver;
    }

    @Override
    @SneakyThrows
    public ObjectOutputStream newObjectOutputStream(OutputStream os) {
        return new ProxyOutputStream(os);
    }

    @Override
    @SneakyThrows
    public ObjectInputStream newObjectInputStream(InputStream is) {
        return new ResolvingObjectInputStream(is, resolver);
    }
}
