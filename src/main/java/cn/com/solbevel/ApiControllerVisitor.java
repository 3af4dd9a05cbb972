/*
 * Walks a function declaration tree and checks each FunDecl it meets. A FunDecl counts when its
 * resolved method is public and its owner type implements System.Web.Http.ApiController, and then
 * every non-null parameter is recorded. The found list is never cleared, so reusing an instance
 * keeps earlier results.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ApiControllerVisitor extends DefaultNodeVisitor<Object, Object> {
    final ApiControllerRule rule;

    ApiControllerVisitor(ApiControllerRule rule) {
        this.rule = rule;
    }

    private List<VariableDeclaration> found = new ArrayList<>();

    public List<VariableDeclaration> getFound() {
        return found;
    }

    private void checkApiController(FunDecl funDecl) {

        FunctionDescriptor method = funDecl.resolveFunMeta();
        // An unresolved method, a non-public one or a missing owner ends the check with nothing
        // added.
        if (method == null) return;

        if (!method.isPublic()) {
            return;
        }

        TypeMeta clazz = method.getOwner();
        if (clazz == null) {
            return;
        }
        if (!ApiControllerRule.implementsType(clazz, "System.Web.Http.ApiController")) {
            return;
        }

        List<VariableDeclaration> parameters = ApiControllerRule.getParameters(method);
        for (VariableDeclaration parameter : parameters) {
            if (parameter == null) {
                continue;
            }
            found.add(parameter);
        }
    }

    @Override
    public Object visit(FunDecl funDecl, Object arg) {
        checkApiController(funDecl);
        // The cast to ProgramNode picks the general accept overload rather than this FunDecl one.
        super.accept((ProgramNode) funDecl, arg);
        return null;
    }
}
