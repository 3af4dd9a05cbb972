/*
 * For each visited FunDecl, collectIsValidParam keeps the first parameter of a method named
 * exactly IsValid whose owner implements ValidationAttribute. A missing descriptor or owner, or an
 * overload with no parameters, is skipped silently. Results build up in collectedIsValidParams for
 * ValidationAttributeIsValidRule to read after traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ValidationAttributeIsValidCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> collectedIsValidParams = new ArrayList<>();
    final ValidationAttributeIsValidRule owner;

    public ValidationAttributeIsValidCollector(ValidationAttributeIsValidRule owner) {
        super();
        this.owner = owner;
    }

    public List<VariableDeclaration> getCollectedIsValidParams() {
        return collectedIsValidParams;
    }

    private void collectIsValidParam(FunDecl isValidMethod) {
        if (isValidMethod == null) {
            return;
        }
        String name = isValidMethod.getName();

        // Compares the declaration's name case-sensitively, so isValid does not match.
        if (!"IsValid".equals(name)) {
            return;
        }
        FunctionDescriptor m = isValidMethod.getDefaultFunMeta();
        if (m == null) {
            return;
        }
        TypeMeta t = m.getOwner();
        if (t == null) {
            return;
        }
        if (!ValidationAttributeIsValidRule.implementsType(t, "System.ComponentModel.DataAnnotations.ValidationAttribute")) {
            return;
        }

        List<VariableDeclaration> params = ValidationAttributeIsValidRule.getParameters(m);

        if (params.isEmpty()) {
            return;
        }
        // Only the first parameter is kept: for IsValid(object value, ValidationContext ctx) the
        // result is value.
        VariableDeclaration firstParam = params.get(0);
        if (firstParam == null) {
            return;
        }

        collectedIsValidParams.add(firstParam);
    }

    @Override
    public Object visit(FunDecl funDecl, Object o) {
        collectIsValidParam(funDecl);
        super.accept((ProgramNode)funDecl, o);
        return null;
    }
}
