/*
 * For every FunDecl met during the walk, records the second parameter of an IsValid method whose
 * owner implements System.ComponentModel.DataAnnotations.ValidationAttribute.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class IsValidVisitor extends DefaultNodeVisitor<Object, Object> {
    final IsValidMethodRule rule;

    IsValidVisitor(IsValidMethodRule rule) {
        this.rule = rule;
    }

    private List<VariableDeclaration> found = new ArrayList<>();

    public List<VariableDeclaration> getFound() {
        return found;
    }

    @Override
    public Object visit(FunDecl funDecl, Object arg) {
        checkIsValid(funDecl);
        super.accept((ProgramNode) funDecl, arg);
        return null;
    }

    private void checkIsValid(FunDecl funDecl) {
        if(funDecl == null){
            return;
        }

        // Uses getDefaultFunMeta here, where most other visitors call resolveFunMeta.
        FunctionDescriptor method = funDecl.getDefaultFunMeta();
        if (method == null) return;

        if (!"IsValid".equals(method.getName())) {
            return;
        }

        TypeMeta clazz = method.getOwner();
        if (clazz == null) {
            return;
        }
        if (!IsValidMethodRule.implementsType(clazz, "System.ComponentModel.DataAnnotations.ValidationAttribute")) {
            return;
        }

        List<VariableDeclaration> parameters = IsValidMethodRule.getParameters(method);
        // At least two parameters are needed; a one-parameter IsValid(value) adds nothing, and
        // only index 1 is taken.
        if (parameters.size() < 2) {
            return;
        }
        VariableDeclaration param = parameters.get(1);
        found.add(param);
    }
}
