/*
 * Provides three static lookups for StateInjectionBuilder, each built fresh on every call: the
 * indexer functions of the state type, a map from property name to the accessor functions of every
 * function in the primary context, and the values assigned in a block grouped by type. None of
 * them caches its result, so callers that need one repeatedly must keep the returned collection.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lookups behind StateInjectionBuilder: the indexers of Datev.Framework.StateModel.State, the
 * functions that a state key stands for, and the values assigned in a body grouped by their type.
 */
final class StateInjectionTransformer {

    private StateInjectionTransformer() {
    }

    /**
     * The get_Item and set_Item functions of the State type; empty when the type is not known.
     */
    static Collection<FunctionDescriptor> resolveIndexers() {
        List<FunctionDescriptor> indexers = new ArrayList<>();
        // The type is resolved by its full C# name; when it is absent, the empty list is returned.
        TypeMeta state = ExpressionNames.resolveCSharpType("Datev.Framework.StateModel.State");
        if (state != null) {
            for (FunctionDescriptor function : state.getAllMethods()) {
                if (StateInjectionBuilder.isStateIndexer(function)) {
                    indexers.add(function);
                }
            }
        }
        return indexers;
    }

    /**
     * A state key stands for the property of that name: state["Key"] maps to the accessors get_Key
     * and set_Key of every known type, whose first parameter is the object that holds the property.
     */
    static Map<String, Collection<FunctionDescriptor>> buildStateFunctionMap() {
        Map<String, Collection<FunctionDescriptor>> map = new HashMap<>();
        for (FunctionDescriptor function : NameTable.getPrimaryContext().getAllFuns()) {
            String name = function.getName();
            // Functions without parameters are skipped, since the first parameter must hold the
            // property's owner.
            if (ExpressionNames.isPropertyAccessor(name) && function.getParamTypes().length > 0) {
                // Dropping four characters strips the prefix, so get_Key and set_Key both land
                // under Key and one key collects both accessors across all types.
                map.computeIfAbsent(name.substring(4), key -> new ArrayList<>()).add(function);
            }
        }
        return map;
    }

    /**
     * The values assigned anywhere under parent, grouped by the class of their static type (a cast
     * counts as the type). The grouping needs no root name.
     */
    static Map<TypeMeta, Set<ResolvedType>> groupDefinitionsByType(Block parent, String rootName) {
        Map<TypeMeta, Set<ResolvedType>> map = new HashMap<>();
        if (parent == null) {
            return map;
        }
        parent.accept(new DefaultNodeVisitor<Void, Void>() {
            @Override
            public Void visit(Assignment assignment, Void ctx) {
                ResolvedType value = assignment.getValue();
                // A value whose type does not resolve to a TypeMeta is left out of every group.
                TypeMeta type = value == null ? null : value.computeType(false).getTypeMeta();
                if (type != null) {
                    // The LinkedHashSet keeps values in visit order and drops repeats.
                    map.computeIfAbsent(type, key -> new LinkedHashSet<>()).add(value);
                }
                return super.visit(assignment, ctx);
            }
        }, null);
        return map;
    }
}
