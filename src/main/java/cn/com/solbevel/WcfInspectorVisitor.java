package cn.com.solbevel;

/**
 * Flags a call that is a constructor or an init^ method of a type deriving from
 * IParameterInspector.
 */
public class WcfInspectorVisitor extends DefaultNodeVisitor<Object, Object> {

    private boolean matched;

    final WcfValidationRule outer;

    public WcfInspectorVisitor(WcfValidationRule outer) {
        this.outer = outer;
    }

    @Override
    public Object visit(FunctionCall fc, Object data) {

        FunctionDescriptor initMethodOrConstructor = fc.resolveFunction();

        if (!initMethodOrConstructor.isConstructor() && !"init^".equals(initMethodOrConstructor.getSimpleName())) {
            return null;
        } else {

            TypeMeta declaredType = initMethodOrConstructor.getOwner();
            if (!WcfValidationRule.implementsType(declaredType, "System.ServiceModel.Dispatcher.IParameterInspector")) {
                return null;
            } else {
                this.matched = true;
                // Child nodes are visited only after a match. Non-matching calls stop the descent
                // here.
                super.accept(fc, data);
                return null;
            }
        }
    }

    public boolean wasMatched() {
        return this.matched;
    }
}
