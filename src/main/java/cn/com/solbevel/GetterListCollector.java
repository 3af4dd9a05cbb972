/*
 * Collects field accesses made inside getter methods whose names start with get_ and that return
 * System.Collections.ArrayList. The accessed field must be a final private ArrayList with the very
 * same owner as the getter. An access is dropped when any caller of the getter is an ArrayList
 * member named AsReadOnly, an ArrayList constructor or an ArrayList init^.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class GetterListCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> results = new ArrayList<>();
    final GetterListRule owner;

    GetterListCollector(GetterListRule owner) {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getResults() {
        return this.results;
    }

    @Override
    public Object visit(FieldAccessExpr node, Object data) {
        checkGetterOnlyList(node);
        super.visit(node, data);

        return null;
    }

    /**
     * Every guard returns early, so the access reaches the list only after the getter, field and
     * caller checks all pass.
     */
    private void checkGetterOnlyList(FieldAccessExpr fieldAccess) {
        if (fieldAccess == null)
            return;
        FunDecl fun = fieldAccess.getRoot();
        if (fun == null)
            return;
        FunctionDescriptor method = fun.getDefaultFunMeta();
        if (method == null)
            return;
        String name = method.getName();
        // TextUtils.isEmpty rejects null or empty names before startsWith runs, so name is
        // non-null from here on.
        if (cn.com.solbevel.util.TextUtils.isEmpty(name) || !name.startsWith("get_"))
            return;
        if (method.isConstructor() || name.equals("init^"))
            return;
        TypeRef returnType = method.getMethodType();
        if (!"System.Collections.ArrayList".equals(owner.getTypeName(returnType)))
            return;
        FieldMeta field = fieldAccess.getField();
        // Both FINAL and PRIVATE are passed to hasModifier, and the access is kept only when that
        // call returns true.
        if (!field.hasModifier(Modifier.FINAL, Modifier.PRIVATE)) {
            return;
        }
        if (!"System.Collections.ArrayList".equals(GetterListRule.getTypeName(field.getType())))
            return;
        // This is an identity comparison: the getter and the field must share the same owner
        // TypeMeta object.
        if (method.getOwner() != field.getOwner())
            return;
        // One qualifying caller is enough to drop the access; a getter with no callers leaves the
        // loop empty, and the access is added.
        for (FunctionDescriptor caller : method.getInNeighbors()) {
            if (!"System.Collections.ArrayList".equals(caller.getOwner().getDisplayName()) || (!"AsReadOnly".equals(caller.getName()) && !caller.isConstructor() && !"init^".equals(caller.getName())))
                continue;
            return;
        }
        this.results.add(fieldAccess);
    }
}
