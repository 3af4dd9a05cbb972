/*
 * Gathers variable declarations from public, non-constructor, non-module methods of types
 * implementing System.Web.Mvc.Controller. A declaration is kept when it lacks BindAttribute and
 * its declared type implements a type matching EntityObjectRule.entityPattern. Each declaration is
 * checked before the walk descends into it, and matches build up in one list for the single
 * traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class EntityObjectCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> results = new ArrayList<>();
    final EntityObjectRule owner;

    public EntityObjectCollector(EntityObjectRule rule) {
        super();
        this.owner = rule;
    }

    public List<VariableDeclaration> getResults() {
        return this.results;
    }

    @Override
    public Object visit(VariableDeclaration Node, Object Data) {
        checkEntityBinding(Node);
        super.accept(Node, Data);

        return null;
    }

    /**
     * Stops at the first null or failed step; the declaration reaches the list only after every
     * check passes.
     */
    private void checkEntityBinding(VariableDeclaration Param) {
        if (Param == null)
            return;
        FunDecl fn = Param.getRoot();
        if (fn == null)
            return;
        FunctionDescriptor fm = fn.getDefaultFunMeta();
        if (fm == null)
            return;
        if (!fm.isPublic() || fm.isConstructor() || "init^".equals(fm.getName()) || fm.isModuleFunction())
            return;
        TypeMeta declClass = fm.getOwner();
        if (declClass == null)
            return;
        if (!EntityObjectRule.implementsType(declClass, "System.Web.Mvc.Controller"))
            return;
        if (this.owner.hasAnnotation(Param, "System.Web.Mvc.BindAttribute"))
            return;
        // Here the type comes straight from the declaration, unlike the ControllerBase variant,
        // which reads it from the scope.
        TypeRef paramType = Param.getType();
        if (paramType == null)
            return;
        TypeMeta paramClass = paramType.getTypeMeta();
        if (paramClass == null)
            return;
        if (!this.owner.implementsMatchingType(paramClass, EntityObjectRule.entityPattern))
            return;
        this.results.add(Param);
    }
}
