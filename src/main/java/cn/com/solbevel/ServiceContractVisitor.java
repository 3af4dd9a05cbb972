/*
 * Collects variable arguments of calls to methods that override a method of a super type annotated
 * with System.ServiceModel.ServiceContractAttribute. For each resolved call it scans the owner's
 * super-type set, keeps the annotated entries whose methods the callee overrides, and adds every
 * VarNode argument for ServiceContractRule to read after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ServiceContractVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final ServiceContractRule rule;

    public ServiceContractVisitor(ServiceContractRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    @Override
    public Object visit(FunctionCall resolvedType, Object o) {
        collectServiceContract(resolvedType);
        super.accept((ProgramNode) resolvedType, o);
        return null;
    }

    private void collectServiceContract(FunctionCall resolvedType) {
        FunctionDescriptor fun1 = resolvedType.resolveFunction();
        if (fun1 == null) {
            return;
        }
        List<ResolvedType> args = rule.getArgValues(resolvedType);
        if (args.isEmpty()) {
            return;
        }
        ResolvedType firstArg = args.get(0);
        // A call whose first argument value is not a VarNode is skipped outright, even if later
        // arguments are VarNodes.
        if (!(firstArg instanceof VarNode)) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        Set<TypeMeta> subTypes = typeMeta.getSuperTypeSet();
        for (TypeMeta subClass : subTypes) {
            if (!rule.hasAnnotation(subClass, "System.ServiceModel.ServiceContractAttribute")) {
                continue;
            }
            Collection<FunctionDescriptor> superMethods = subClass.getAllMethods();
            // overridesFrom is tried against every method of the annotated type; one hit is
            // enough.
            boolean matchFunction = superMethods.stream().anyMatch(sub1 -> fun1.overridesFrom(sub1));
            if (!matchFunction) {
                continue;
            }
            // Arguments are added again for each further annotated super type that matches, so one
            // call can contribute the same value more than once.
            for (ResolvedType arg : args) {
                if (arg instanceof VarNode) {
                    results.add(arg);
                }
            }
        }
    }
}
