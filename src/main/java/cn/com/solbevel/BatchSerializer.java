package cn.com.solbevel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializes collections of objects.
 * The objects are serialized with
 * {@link java.io.ObjectOutputStream#writeObject(java.io.Object)}.
 *
 */
public interface BatchSerializer {
    /**
     * @param items        items to serialize
     * @param targetBroker broker to provide the OutputStream
     */
    void serialize(List<? extends Serializable> items, StreamProvider targetBroker);

    /**
     * Can be called to signal that no more items will ever be scheduled
     */
    void close();
}
