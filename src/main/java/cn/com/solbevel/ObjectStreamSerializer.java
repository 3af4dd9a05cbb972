package cn.com.solbevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.ehcache.core.util.ByteBufferInputStream;
import org.ehcache.spi.serialization.Serializer;
import org.ehcache.spi.serialization.SerializerException;

/**
 * Implements a {@link Serializer} using Java serialization.
 * <p>
 * Subclasses supply the object streams by implementing
 * {@link #newObjectOutputStream(OutputStream)} and {@link #newObjectInputStream(InputStream)}.
 *
 * @param <T> the type of serialized instances
 */
public abstract class ObjectStreamSerializer<T> implements Serializer<T> {
  @Override
  public ByteBuffer serialize(final T object) {
    try {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // close() flushes the object stream's buffered data into bytes. toByteArray must therefore
      // come after the finally block, or the output can be incomplete.
      final ObjectOutputStream oos = newObjectOutputStream(bytes);
      try {
        oos.writeObject(object);
      } finally {
        oos.close();
      }
      // toByteArray returns a new array, so the wrapped buffer does not share storage with the
      // stream.
      return ByteBuffer.wrap(bytes.toByteArray());
    } catch (IOException e) {
      throw new SerializerException(e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public T read(final ByteBuffer binary) throws ClassNotFoundException {
    try {
      final ObjectInputStream ois = newObjectInputStream(new ByteBufferInputStream(binary));
      try {
        return (T) ois.readObject();
      } finally {
        // The stream is closed even when readObject throws.
        ois.close();
      }
    } catch (IOException e) {
      throw new SerializerException(e);
    }
  }

  @Override
  public boolean equals(final T object, final ByteBuffer binary) throws ClassNotFoundException {
    // Every comparison performs a full deserialization. A null object throws NullPointerException
    // before equals runs.
    return object.equals(read(binary));
  }

  /**
   * Returns an {@code ObjectOutputStream} writing to the given output stream.
   * @param out the output stream
   * @return an object output stream
   */
  public abstract ObjectOutputStream newObjectOutputStream(OutputStream out);

  /**
   * Returns an {@code ObjectInputStream} reading from the given input stream.
   * @param in the input stream
   * @return an object input stream
   */
  public abstract ObjectInputStream newObjectInputStream(InputStream in);

}
