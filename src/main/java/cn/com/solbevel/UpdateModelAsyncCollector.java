/*
 * Records calls that resolve to a function named TryUpdateModelAsync declared on a type
 * implementing Microsoft.AspNetCore.Mvc.ControllerBase. A call is kept when its first argument's
 * resolved type implements a type matching UpdateModelAsyncRule.entityPattern. Each call is
 * checked before its children are visited, and matches build up in one list per walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class UpdateModelAsyncCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final UpdateModelAsyncRule owner;

    UpdateModelAsyncCollector(UpdateModelAsyncRule owner) {
        super();
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    private void checkUpdateModelAsyncCall(FunctionCall member) {
        if (member == null)
            return;
        // Calls that cannot be resolved to a function descriptor are skipped.
        FunctionDescriptor o = member.resolveFunction();
        if (o == null)
            return;
        if (!"TryUpdateModelAsync".equals(o.getName()))
            return;
        TypeMeta clazz = o.getOwner();
        if (clazz == null)
            return;
        if (!UpdateModelAsyncRule.implementsType(clazz, "Microsoft.AspNetCore.Mvc.ControllerBase"))
            return;
        List<ResolvedType> argstmp = this.owner.getArgValues(member);
        // A null or empty argument list leaves no model argument to inspect.
        if (argstmp == null || argstmp.isEmpty())
            return;
        // Only the first argument is examined, and its resolved type decides the match.
        TypeRef argType = argstmp.get(0).getResolvedType();
        if (argType == null)
            return;
        TypeMeta theTypReferencedClass = argType.getTypeMeta();
        if (theTypReferencedClass == null)
            return;
        if (!this.owner.implementsMatchingType(theTypReferencedClass, UpdateModelAsyncRule.entityPattern))
            return;
        this.results.add(member);
    }

    @Override
    public Object visit(FunctionCall member, Object data) {
        checkUpdateModelAsyncCall(member);
        super.accept(member, data);
        return null;
    }
}
