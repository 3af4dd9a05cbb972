/*
 * Gathers parameters of ASP.NET Core controller actions. For each visited VariableDeclaration,
 * collectIfAction keeps the declaration only when it is a parameter of its public enclosing
 * method, that method lacks NonActionAttribute, and its owner implements ControllerBase. A missing
 * node or enclosing function drops it silently. Matches accumulate in collectedActions for the
 * caller to read after traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class AspNetCoreActionCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> collectedActions = new ArrayList<>();
    final SerializationConstructorRule owner;

    AspNetCoreActionCollector(SerializationConstructorRule owner) {
        super();
        this.owner = owner;
    }

    public List<VariableDeclaration> getCollectedActions() {
        return collectedActions;
    }

    @Override
    public Object visit(VariableDeclaration codeLocation, Object o) {
        collectIfAction(codeLocation);
        // The check runs before the children are visited; both happen for every declaration.
        super.accept((ProgramNode)codeLocation, o);
        return null;
    }

    private void collectIfAction(VariableDeclaration codeLocation) {
        if (codeLocation == null) {
            return;
        }
        FunDecl funDecl = codeLocation.getRoot();
        if (funDecl == null) {
            return;
        }
        FunctionDescriptor method = funDecl.getDefaultFunMeta();
        if (!method.isPublic()) {
            return;
        }
        List<VariableDeclaration> actionElements = SerializationConstructorRule.getParameters(method);
        // The declaration must be one of the method's own parameters, so locals declared in the
        // same function are skipped.
        if (!actionElements.contains(codeLocation)) {
            return;
        }

        if (owner.hasAnnotation(method, "Microsoft.AspNetCore.Mvc.NonActionAttribute")) {
            return;
        }

        TypeMeta containingClass = method.getOwner();
        if (!SerializationConstructorRule.implementsType(containingClass, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }
        collectedActions.add(codeLocation);
    }
}
