/*
 * Records calls that resolve to TryUpdateModel or UpdateModel declared on a type implementing
 * System.Web.Mvc.Controller. A call is kept when its first argument's resolved type implements a
 * type matching EntityUpdateModelRule.entityPattern. Each call is checked before its children are
 * visited, and matches build up in one list for the walk driven by that rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class UpdateModelCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final EntityUpdateModelRule owner;

    UpdateModelCollector(EntityUpdateModelRule owner) {
        super();
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    private void checkUpdateModelCall(FunctionCall Member) {
        if (Member == null)
            return;
        FunctionDescriptor o = Member.resolveFunction();
        if (o == null)
            return;
        // Either name passes this check, and any other name is skipped.
        if (!"TryUpdateModel".equals(o.getName()) && !"UpdateModel".equals(o.getName()))
            return;
        TypeMeta clazz = o.getOwner();
        if (clazz == null)
            return;
        if (!EntityUpdateModelRule.implementsType(clazz, "System.Web.Mvc.Controller"))
            return;
        List<ResolvedType> argstmp = this.owner.getArgValues(Member);
        // A null or empty argument list leaves no model argument to inspect.
        if (argstmp == null || argstmp.isEmpty())
            return;
        // Only the first argument's resolved type is checked against the entity pattern.
        TypeRef argType = argstmp.get(0).getResolvedType();
        if (argType == null)
            return;
        TypeMeta theTypReferencedClass = argType.getTypeMeta();
        if (theTypReferencedClass == null)
            return;
        if (!this.owner.implementsMatchingType(theTypReferencedClass, EntityUpdateModelRule.entityPattern))
            return;
        this.results.add(Member);
    }

    @Override
    public Object visit(FunctionCall member, Object data) {
        checkUpdateModelCall(member);
        super.accept(member, data);
        return null;
    }
}
