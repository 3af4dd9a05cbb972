package cn.com.solbevel;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Creates the object streams used to store and reload parsed function declarations.
 */
public class SecureStreamFactory extends ObjectStreamSerializer<FunDecl> {
  @Override
  public ObjectOutputStream newObjectOutputStream(OutputStream out) {
    // Catching Throwable also covers the IOException that ObjectOutputStream raises while writing
    // its stream header in the constructor.
    try {
      return new ContextReplacingOutputStream(out, AnalysisEngine.getInstance(), false);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public ObjectInputStream newObjectInputStream(InputStream in) {
    // ObjectInputStream reads the stream header in its constructor, so a short or malformed input
    // fails here.
    try {
      return new ContextualInputStream(in, AnalysisEngine.getInstance(), false);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /** Rethrows a checked exception as an unchecked one. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
}
