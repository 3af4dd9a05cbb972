/*
 * Creates the object streams for an ObjectStreamSerializer of Serializable values. Each
 * caller-supplied stream is wrapped in a context-aware subclass tied to the shared AnalysisEngine
 * instance. If construction fails, the failure goes back through rethrow, so checked exceptions
 * reach the caller even though these overrides don't declare them.
 */
package cn.com.solbevel;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class BinaryFormatterSerializer extends ObjectStreamSerializer<Serializable> {
   public BinaryFormatterSerializer() {
   }

   @Override
   public ObjectOutputStream newObjectOutputStream(OutputStream os) {
      try {
         return new ContextReplacingOutputStream(os, AnalysisEngine.getInstance(), false);
      } catch (Throwable thrown) {
         // rethrow never returns, so this throw only gives the compiler a statement that ends the
         // method.
         throw rethrow(thrown);
      }
   }

   @Override
   public ObjectInputStream newObjectInputStream(InputStream is) {
      try {
         return new ContextualInputStream(is, AnalysisEngine.getInstance(), false);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it, so checked exceptions pass through unchanged.
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
