/*
 * Scans a method body for calls to a constructor or an init^ method of a type implementing
 * IParameterInspector, recording a hit in a flag that WcfValidationRule reads after the walk.
 */
package cn.com.solbevel;

public class WcfInspectorVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Only ever set to true, so one match anywhere in the walk sticks.
     */
    private boolean matched;

    final WcfValidationRule outer;

    public WcfInspectorVisitor(WcfValidationRule outer) {
        this.outer = outer;
    }

    @Override
    public Object visit(FunctionCall fc, Object data) {

        FunctionDescriptor initMethodOrConstructor = fc.resolveFunction();

        // Unresolved calls and ordinary methods are not matches.
        if (initMethodOrConstructor == null
                || !initMethodOrConstructor.isConstructor() && !"init^".equals(initMethodOrConstructor.getSimpleName())) {
            super.accept(fc, data);
            return null;
        } else {

            TypeMeta declaredType = initMethodOrConstructor.getOwner();
            if (!WcfValidationRule.implementsType(declaredType, "System.ServiceModel.Dispatcher.IParameterInspector")) {
                super.accept(fc, data);
                return null;
            } else {
                this.matched = true;
                // Child nodes are visited whether or not this call matches.
                super.accept(fc, data);
                return null;
            }
        }
    }

    public boolean wasMatched() {
        return this.matched;
    }
}
