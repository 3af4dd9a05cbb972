/*
 * Checks each VariableDeclaration met during a walk against the method of its root function. A
 * declaration is recorded when it is one of that method's parameters and the method is public and
 * carries System.Web.Services.WebMethodAttribute, subject to a further check on the owner type.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WebMethodVisitor extends DefaultNodeVisitor<Object, Object> {
    final WebMethodRule rule;

    WebMethodVisitor(WebMethodRule rule) {
        this.rule = rule;
    }

    private List<VariableDeclaration> found = new ArrayList<>();

    public List<VariableDeclaration> getFound() {
        return found;
    }

    @Override
    public Object visit(VariableDeclaration parameter, Object arg) {
        checkWebMethod(parameter);
        super.accept((ProgramNode) parameter, arg);
        return null;
    }

    private void checkWebMethod(VariableDeclaration param) {
        if(param == null){
            return;
        }

        // getRoot gives the enclosing function declaration, whose default method descriptor
        // supplies the parameter list.
        FunDecl declaration = param.getRoot();
        if (declaration == null) {
            return;
        }

        FunctionDescriptor method = declaration.getDefaultFunMeta();
        if(method == null){
            return;
        }

        List<VariableDeclaration> params = WebMethodRule.getParameters(method);
        if (params.isEmpty()) {
            return;
        }

        // Any declaration that is not in the method's parameter list stops here.
        if (!params.contains(param)) {
            return;
        }

        if (!method.isPublic()) {
            return;
        }

        if (!rule.hasAnnotation(method, "System.Web.Services.WebMethodAttribute")) {
            return;
        }

        TypeMeta clazz = method.getOwner();
        if (WebMethodRule.implementsType(clazz,"System.Web.Services.WebService")){
            return;
        }

        found.add(param);
    }
}
