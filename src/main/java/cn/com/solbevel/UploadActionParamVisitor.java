/*
 * Records each parameter declaration of type System.Web.HttpPostedFileBase in a public method that
 * returns an ActionResult and whose owning class implements ControllerBase. visit checks every
 * variable declaration, then continues into its children, and findings accumulate across the
 * traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class UploadActionParamVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<VariableDeclaration> findings = new ArrayList<>();

    final UploadActionChecker owner;

    UploadActionParamVisitor(UploadActionChecker owner) {
        this.owner = owner;
    }

    public List<VariableDeclaration> getFindings() {
        return this.findings;
    }

    @Override
    public Object visit(VariableDeclaration param, Object unused) {
        checkUploadParameter(param);
        super.accept((ProgramNode) param, unused);
        return null;
    }

    private void checkUploadParameter(VariableDeclaration param) {
        if (param == null)
            return;

        FunDecl methodImpl = param.getRoot();
        if (methodImpl == null)
            return;

        List<VariableDeclaration> parameters = methodImpl.getNestedDecls();
        if (parameters == null || parameters.isEmpty())
            return;

        // Only declarations in the enclosing function's getNestedDecls list pass; any other
        // variable declaration reaching this visitor is skipped.
        if (!parameters.contains(param))
            return;

        FunctionDescriptor methodSymbol = methodImpl.getDefaultFunMeta();
        if (methodSymbol == null)
            return;

        // Make sure the action is public:
        if (!methodSymbol.isPublic())
            return;

        // Make sure the action returns an ActionResult:
        TypeRef returnType = methodSymbol.getMethodType();
        if (returnType == null)
            return;

        TypeMeta t4 = returnType.getTypeMeta();
        if (t4 == null)
            return;

        if (!UploadActionChecker.implementsType(t4, "System.Web.Mvc.ActionResult"))
            return;

        // Make sure the owning class is an ASP.NET MVC controller:
        TypeMeta classSymbol = methodSymbol.getOwner();
        if (classSymbol == null)
            return;

        // The owner check uses ControllerBase, so a class implementing it without being a
        // Controller also qualifies.
        if (!UploadActionChecker.implementsType(classSymbol, "System.Web.Mvc.ControllerBase"))
            return;
       
        TypeRef paramType = param.getType();
        if (paramType == null)
            return;

        // The exact type name is compared, so unlike AsyncUploadParamVisitor a subclass of
        // HttpPostedFileBase is not reported.
        if (!"System.Web.HttpPostedFileBase".equals(owner.getTypeName(paramType)))
            return;

        // The parameter declaration is recorded, not the action method, so one action with two
        // upload parameters yields two findings.
        findings.add(param);
    }
}
