/*
 * Serializes CompilationUnitBean objects through custom object stream subclasses, passing any
 * construction failure on unwrapped.
 */
package cn.com.solbevel;

import cn.com.solbevel.java.bean.CompilationUnitBean;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class CompilationUnitSerializer extends ObjectStreamSerializer<CompilationUnitBean> {

    @Override
    public ObjectOutputStream newObjectOutputStream(OutputStream out) {
        // Catching Throwable sends checked and unchecked failures alike through rethrow, so
        // callers see the original exception type.
        try {
            return new ContextReplacingOutputStream(out, null, false);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public ObjectInputStream newObjectInputStream(InputStream in) {
        try {
            return new ContextualInputStream(in, null, false);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T erases to Throwable, so checked exceptions compile here without a throws
        // clause. The RuntimeException return type exists only so callers can write throw
        // rethrow(e); the method never returns.
        throw (T) thrown;
    }

}
