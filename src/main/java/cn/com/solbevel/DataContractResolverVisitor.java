/*
 * Walks the function calls of a method looking for construction of a type that implements the
 * DataContractSerializer type name. For each argument value whose resolved type implements
 * DataContractResolver, it records the receiver value of that call. The finder passed in supplies
 * the argument values, and after the walk the finder reads the collected list back through
 * getResolvers.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DataContractResolverVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Filled during the walk; one call adds its receiver once for each matching argument, so the
     * same node can appear more than once.
     */
    private List<ResolvedType> resolvers = new ArrayList<>();

    public List<ResolvedType> getResolvers() {
        return resolvers;
    }

    public DataContractResolverVisitor(DataContractResolverFinder superClass) {
        this.superClass = superClass;
    }

    /**
     * Named superClass but holds the owning finder, which is used here only for getArgValues.
     */
    final DataContractResolverFinder superClass;


    private void checkResolverSerializer(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        String methodName = function.getName();

        if (methodName == null) {
            return;
        }

        // A call passes when its name is "init^", or else when the descriptor reports a
        // constructor.
        if (!"init^".equals(methodName)) {
            if (!function.isConstructor()) {
                return;
            }
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        if (!DataContractResolverFinder.implementsType(object, "System.Runtime.Serialization.DataContractSerializer")) {
            return;
        }

        List<ResolvedType> data = superClass.getArgValues(functionCall);

        if (data.isEmpty()) {
            return;
        }

        // An argument with no resolved type or no type metadata is skipped, and the loop goes on
        // to the next argument.
        for (ResolvedType type : data) {
            TypeRef typeRef = type.getResolvedType();

            if (typeRef == null) {
                continue;
            }

            TypeMeta typeMeta = typeRef.getTypeMeta();

            if (typeMeta == null) {
                continue;
            }

            if (!DataContractResolverFinder.implementsType(typeMeta, "System.Runtime.Serialization.DataContractResolver")) {
                continue;
            }

            ResolvedType resolverExpr = DataContractResolverFinder.getReceiverValue(functionCall);

            if (resolverExpr == null) {
                continue;
            }

            this.resolvers.add(resolverExpr);
        }

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkResolverSerializer(expression);
        super.accept(expression, arg);
        return null;
    }

}
