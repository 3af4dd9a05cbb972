/*
 * Class symbol that also records an outer class pool and returns the map it was given as its
 * annotations.
 */
package cn.com.solbevel;

import java.util.Map;

class NestedScope extends ClassSymbol {

    final ClassPool outerPool;

    private final Map entries;

    NestedScope(ClassPool outerPool, ClassPool pool, SourceClass source, Map entries) {
        super(pool, source);
        this.outerPool = outerPool;
        this.entries = entries;
    }

    @Override
    public Map<String, TypeParameter> getAnnotations() {
        return this.entries;
    }
}
