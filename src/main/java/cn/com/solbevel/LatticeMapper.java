/*
 * Converts between a model's own value type and sets of LatticeValue, and names a per-function
 * cache key for parameter lattices. Subclasses define their top and bottom elements and how to
 * build or clear the value mapping for a function. toLattice maps top and bottom elements to the
 * shared LatticeValue singletons and wraps other values in ConstantValue. toElements goes the
 * other way, and it turns the noConstants and unresolvedConstants sets into a single top or bottom
 * element.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/** Each subclass represents one possible way to model values (provided by an implementation of {@link ValueMapping}),
 * represented by the set of concrete values it considers etc.
 */
abstract class LatticeMapper<T> {
    final String name;

    private final ModelKey<FunctionDescriptor,ConcurrentMap<ReceiverKind,Set<LatticeValue>>> cache;

    LatticeMapper(String name) {
        this.name = name;
        // The key name includes name, so mappers with different names, such as "Values" and
        // "Types", get different caches.
        this.cache = ProgramModel.mkKey("ConstantPropagator.ParamLattice." + name, AnalysisPhase.PHASE_ONE);
    }

    public ModelKey<FunctionDescriptor, ConcurrentMap<ReceiverKind, Set<LatticeValue>>> getCache() {
        return cache;
    }

    abstract ValueMapping mappingFor(FunDecl pd);

    abstract void clear(FunDecl pd);

    public Set<LatticeValue> toLattice(Set<T> values) {
        if (null == values) return null;
        Set<LatticeValue> result = new LinkedHashSet<LatticeValue>(values.size());
        for (Object value : values) {
            // Null values are kept as null entries rather than dropped.
            if (value == null) result.add(null);
            else if (isTopElement((T) value)) {
                result.add(LatticeValue.top);
            } else if (isBottomElement((T) value)) {
                result.add(LatticeValue.bottom);
            } else {
                result.add(new ConstantValue(value));
            }
        }
        return result;
    }

    abstract boolean isTopElement(T t);

    abstract boolean isBottomElement(T t);

    public Set<T> toElements(Set<LatticeValue> jump) {
        if (null == jump) return null;
        // These are identity checks: an equal but different set falls through to the
        // element-by-element loop.
        if(jump == ConstantPropagation.noConstants) return Collections.singleton(topElement());
        if(jump == ConstantPropagation.unresolvedConstants) return Collections.singleton(bottomElement());
        Set<T> result = new LinkedHashSet<T>(jump.size());
        for (LatticeValue value : jump) {
            if (value == null) result.add(null);
            else if (value == LatticeValue.bottom) result.add(bottomElement());
            else if (value == LatticeValue.top) result.add(topElement());
            else {
                assert value instanceof ConstantValue;
                result.add((T) ((ConstantValue) value).value);
            }
        }
        return result;
    }

    abstract T topElement();

    abstract T bottomElement();
}
