/*
 * Wraps the data in the engine's name table at construction. It resolves later by looking the
 * wrapped ref up in whatever name table the given engine holds.
 */
package cn.com.solbevel;

/**
 * Reference to a name table entry, through the name table's own reference for it.
 */
final class NameTableDataRef extends EngineResolvableRef {

    private final ResolvableRef<Persistable> ref;

    NameTableDataRef(Persistable data, AnalysisEngine context) {
        ref = context.getNameTable().wrap(data);
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return ref.lookup(context.getNameTable());
    }
}
