/*
 * Holds a scoped name; resolving returns ScopedName.intern applied to it, so the result may not be
 * the same instance that getName returns.
 */
package cn.com.solbevel;

/**
 * Reference to a scoped name, resolved to its interned instance.
 */
final class QualifiedNameRef extends EngineResolvableRef {

    private final ScopedName name;

    QualifiedNameRef(ScopedName name, AnalysisEngine context) {
        this.name = name;
    }

    public ScopedName getName() {
        return name;
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return ScopedName.intern(name);
    }
}
