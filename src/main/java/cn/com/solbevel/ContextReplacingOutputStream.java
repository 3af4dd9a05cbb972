/*
 * Hooks object replacement into Java serialization. Every object written passes through
 * replaceObject, which swaps engine-owned objects for small reference objects. When allowCircular
 * is set, it also swaps plain hash maps and sets for wrappers.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Writes objects that belong to the engine (compilation units, name table entries, the units' own
 * variables) as references that {@link ContextualInputStream} resolves through the engine again.
 * Scoped names intern themselves when read. Without an engine nothing is replaced. With
 * allowCircular, hash maps and sets are written as wrappers that are filled only after the whole
 * stream is read.
 */
public class ContextReplacingOutputStream extends ObjectOutputStream {

    private final AnalysisEngine engine;

    private final boolean allowCircular;

    public ContextReplacingOutputStream(OutputStream out, AnalysisEngine engine, boolean allowCircular)
            throws IOException {
        super(out);
        // Without this call ObjectOutputStream never invokes replaceObject, so nothing would be
        // swapped.
        enableReplaceObject(true);
        this.engine = engine;
        this.allowCircular = allowCircular;
    }

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (engine != null) {
            // When an object fits several tests, the first matching branch decides. A variable is
            // replaced only when its parent is a compilation unit, and is then written as its name
            // plus that unit.
            if (obj instanceof CompilationUnit) {
                return new ContainerRef((CompilationUnit) obj, engine);
            } else if (obj instanceof Persistable) {
                return new NameTableDataRef((Persistable) obj, engine);
            } else if (obj instanceof VariableDeclaration && ((VariableDeclaration) obj).getParent() instanceof CompilationUnit) {
                return new NamedSymbolRef(((VariableDeclaration) obj).getName(), (CompilationUnit) ((VariableDeclaration) obj).getParent());
            }
        }
        // These checks still run when an engine is present but the object was none of its kinds.
        // The exact class tests leave subclasses such as LinkedHashMap and LinkedHashSet written
        // as usual.
        if (allowCircular && obj != null && obj.getClass() == HashMap.class) {
            return new MapWrapper((HashMap<?, ?>) obj);
        } else if (allowCircular && obj != null && obj.getClass() == HashSet.class) {
            return new SetWrapper((HashSet<?>) obj);
        }
        return super.replaceObject(obj);
    }
}
