/*
 * Walks one function's tree and gathers variable declarations from public methods of types
 * implementing Microsoft.AspNetCore.Mvc.ControllerBase. A declaration is kept when it has no
 * BindAttribute and its scope's type implements a type matching
 * ControllerBaseBindRule.entityPattern. The owner rule supplies the annotation and type checks,
 * and results build up in one list during the single walk driven by that rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ControllerBaseBindCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> results = new ArrayList<>();
    final ControllerBaseBindRule owner;

    ControllerBaseBindCollector(ControllerBaseBindRule OwnerRule) {
        super();
        this.owner = OwnerRule;
    }

    public List<VariableDeclaration> getResults() {
        return this.results;
    }

    /**
     * Checks the declaration first, then hands it to the base accept so nested declarations are
     * reached and results keep visiting order.
     */
    @Override
    public Object visit(VariableDeclaration Node, Object Data) {
        checkControllerBaseBinding(Node);
        super.accept(Node, Data);

        return null;
    }

    /**
     * Each guard returns without adding anything, so a null or failed step at any point simply
     * skips the declaration.
     */
    private void checkControllerBaseBinding(VariableDeclaration Param) {
        if (Param == null)
            return;
        FunDecl fn = Param.getRoot();
        if (fn == null)
            return;
        FunctionDescriptor fm = fn.getDefaultFunMeta();
        if (fm == null)
            return;
        // Constructors are excluded both by flag and by the name init^, so either form is skipped;
        // module functions are skipped as well.
        if (!fm.isPublic() || fm.isConstructor() || "init^".equals(fm.getName()) || fm.isModuleFunction())
            return;
        TypeMeta declClass = fm.getOwner();
        if (declClass == null)
            return;
        CompositeNode Scope = Param.getScope();
        if (!ControllerBaseBindRule.implementsType(declClass, "Microsoft.AspNetCore.Mvc.ControllerBase"))
            return;
        if (this.owner.hasAnnotation(Param, "System.Web.Mvc.BindAttribute"))
            return;
        // The type is read from the enclosing scope's formula rather than from the declaration; a
        // missing type ends the check.
        TypeRef argType = Scope.getFormula();
        if (argType == null)
            return;
        TypeMeta theTypReferencedClass = argType.getTypeMeta();
        if (theTypReferencedClass == null)
            return;
        if (!this.owner.implementsMatchingType(theTypReferencedClass, ControllerBaseBindRule.entityPattern))
            return;
        this.results.add(Param);
    }
}
