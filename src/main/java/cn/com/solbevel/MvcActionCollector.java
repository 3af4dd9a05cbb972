/*
 * Gathers parameters of System.Web.Mvc controller actions for MvcActionRule. Each visited
 * VariableDeclaration is kept when it is a parameter of a public method, resolved through
 * resolveFunMeta, that lacks NonActionAttribute and whose owner implements ControllerBase. Any
 * missing link, such as no enclosing function, descriptor or owner, drops it silently. Matches
 * build up in collectedActions.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class MvcActionCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> collectedActions = new ArrayList<>();
    final MvcActionRule owner;

    MvcActionCollector(MvcActionRule owner) {
        super();
        this.owner = owner;
    }

    public List<VariableDeclaration> getCollectedActions() {
        return collectedActions;
    }

    private void collectMvcAction(VariableDeclaration codeLocation) {
        if (codeLocation == null) {
            return;
        }
        FunDecl funDecl = codeLocation.getRoot();
        if (funDecl == null) {
            return;
        }
        // Unlike the ASP.NET Core collector, the descriptor comes from resolveFunMeta and is
        // checked for null before use.
        FunctionDescriptor method = funDecl.resolveFunMeta();
        if (method == null) {
            return;
        }
        if (!method.isPublic()) {
            return;
        }
        List<VariableDeclaration> actionElements = MvcActionRule.getParameters(method);
        // Only the method's own parameters qualify; other declarations in the body are skipped.
        if (!actionElements.contains(codeLocation)) {
            return;
        }

        if (owner.hasAnnotation(method, "System.Web.Mvc.NonActionAttribute")) {
            return;
        }

        TypeMeta containingClass = method.getOwner();
        if (containingClass == null) {
            return;
        }
        if (!MvcActionRule.implementsType(containingClass, "System.Web.Mvc.ControllerBase")) {
            return;
        }

        collectedActions.add(codeLocation);
    }

    @Override
    public Object visit(VariableDeclaration type, Object o) {
        collectMvcAction(type);
        // Children are visited after the check for every declaration, matched or not.
        super.accept((ProgramNode)type, o);
        return null;
    }
}
