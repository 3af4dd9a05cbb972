/*
 * Fills two maps from target to functions, one for direct accesses and one for nested accesses, as
 * addAccess and addNestedAccess are called. Both calls also register the function on the class
 * behind the target. The getters then read these maps: the classes of all targets in first-seen
 * order, and the field targets of each map on their own.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records, while the call graph is built, which functions access which classes, storages and
 * fields, directly or as the receiver of a nested access; a storage, or the storage of a static
 * field, also keeps the functions that use it. The engine then infers constants for the storages
 * accessed, the constants of the fields accessed directly and the types of the fields accessed
 * through nested accesses.
 */
public class MemberAccessCollector {

    private final AnalysisEngine context;
    private final FieldFunctionMap<Object, FunctionDescriptor> accesses = new FieldFunctionMap<>();
    private final FieldFunctionMap<Object, FunctionDescriptor> nestedAccesses = new FieldFunctionMap<>();

    public MemberAccessCollector(AnalysisEngine context) {
        this.context = context;
    }

    public void addAccess(Object target, FunctionDescriptor function) {
        this.accesses.add(target, function);
        addUser(target, function);
    }

    public void addNestedAccess(Object target, FunctionDescriptor function) {
        this.nestedAccesses.add(target, function);
        addUser(target, function);
    }

    private static void addUser(Object target, FunctionDescriptor function) {
        // A field contributes the class it is bound to, which may be null, and a class target
        // stands for itself; any other target registers no user.
        ClassDescriptor storage = target instanceof FieldMeta ? ((FieldMeta) target).getBinding() : null;
        if (target instanceof ClassDescriptor) {
            storage = (ClassDescriptor) target;
        }
        if (storage != null) {
            storage.addMember(function);
        }
    }

    public Set<ClassDescriptor> getInferredClasses() {
        Set<ClassDescriptor> classes = new LinkedHashSet<>();
        // The LinkedHashSet keeps first insertion order, with direct accesses before nested ones,
        // and it keeps a class only once when both maps or several fields reach it; a field with
        // no binding adds nothing.
        collectClasses(this.accesses.keySet(), classes);
        collectClasses(this.nestedAccesses.keySet(), classes);
        return classes;
    }

    private static void collectClasses(Set<Object> targets, Set<ClassDescriptor> classes) {
        for (Object target : targets) {
            if (target instanceof ClassDescriptor) {
                classes.add((ClassDescriptor) target);
            } else if (target instanceof FieldMeta && ((FieldMeta) target).getBinding() != null) {
                classes.add(((FieldMeta) target).getBinding());
            }
        }
    }

    public FieldFunctionMap<FieldMeta, FunctionDescriptor> getInferredConstants() {
        return fieldsOf(this.accesses);
    }

    public FieldFunctionMap<FieldMeta, FunctionDescriptor> getInferredTypes() {
        return fieldsOf(this.nestedAccesses);
    }

    private static FieldFunctionMap<FieldMeta, FunctionDescriptor> fieldsOf(FieldFunctionMap<Object, FunctionDescriptor> map) {
        FieldFunctionMap<FieldMeta, FunctionDescriptor> fields = new FieldFunctionMap<>();
        // Only FieldMeta keys are copied, each with the function collection the map holds for it,
        // so class targets never appear in the constants or types results.
        map.forEach((target, functions) -> {
            if (target instanceof FieldMeta) {
                fields.put((FieldMeta) target, functions);
            }
        });
        return fields;
    }
}
