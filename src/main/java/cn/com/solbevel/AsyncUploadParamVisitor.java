/*
 * Walks a syntax tree and records each variable declaration whose type implements IFormFile or
 * HttpPostedFileBase. The declaration must sit in a public method whose return type implements
 * IActionResult or matches the task pattern, and whose owning class implements ControllerBase.
 * Each visit runs the check before traversal continues into the node's children. Findings
 * accumulate in one list, so one visitor instance serves one traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class AsyncUploadParamVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Shared across all visit calls; getFindings hands out this same list.
     */
    private List<VariableDeclaration> findings = new ArrayList<>();

    final AsyncUploadActionChecker owner;

    AsyncUploadParamVisitor(AsyncUploadActionChecker owner) {
        this.owner = owner;
    }

    public List<VariableDeclaration> getFindings() {
        return this.findings;
    }

    @Override
    public Object visit(VariableDeclaration field, Object unused) {
        checkFileParameter(field);
        // Passes the node back to the base visitor so traversal continues below this declaration
        // after it has been checked.
        super.accept((ProgramNode) field, unused);
        return null;
    }

    /**
     * Any VariableDeclaration is checked, not only listed parameters, and file types match by ancestry, so
     * subclasses of IFormFile or HttpPostedFileBase count.
     */
    private void checkFileParameter(VariableDeclaration field) {
        if (field == null)
            return;
        
        // Make sure it is an IFormFile or HttpPostedFileBase:
        TypeRef fieldType = field.getType();
        if (fieldType == null)
            return;

        TypeMeta fieldTypeSymbol = fieldType.getTypeMeta();
        if (fieldTypeSymbol == null)
            return;

        if (!(AsyncUploadActionChecker.implementsType(fieldTypeSymbol, "Microsoft.AspNetCore.Http.IFormFile")
                || AsyncUploadActionChecker.implementsType(fieldTypeSymbol, "System.Web.HttpPostedFileBase")))
            return;

        // The enclosing function declaration is needed for the method-level checks; a declaration
        // with no such root is skipped.
        FunDecl methodImpl = field.getRoot();
        if (methodImpl == null)
            return;

        // Make sure the method is public:
        FunctionDescriptor methodSymbol = methodImpl.getDefaultFunMeta();
        if (methodSymbol == null || !methodSymbol.isPublic())
            return;

        TypeRef returnType = methodSymbol.getMethodType();
        if (returnType == null)
            return;

        TypeMeta t4 = returnType.getTypeMeta();
        if (t4 == null)
            return;

        // Either branch is enough, so an action returning a Task type passes through the pattern
        // branch without its type argument being inspected here.
        if (!(AsyncUploadActionChecker.implementsType(t4, "Microsoft.AspNetCore.Mvc.IActionResult")
                || owner.implementsMatchingType(t4, AsyncUploadActionChecker.taskTypePattern)))
            return;

        // Make sure the owning class is an ASP.NET Core controller:
        TypeMeta classSymbol = methodSymbol.getOwner();
        if (classSymbol == null)
            return;

        if (!AsyncUploadActionChecker.implementsType(classSymbol, "Microsoft.AspNetCore.Mvc.ControllerBase"))
            return;
        
        // Reached only when every null and type check above has passed; the declaration itself is
        // recorded, not its method.
        this.findings.add(field);
    }
}
