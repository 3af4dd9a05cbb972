/*
 * Records UpdateModel or TryUpdateModel calls on Page or ModelMethodContext that take a form,
 * query-string or cookie value provider, and whose first argument's type carries no
 * binding-control attributes. The owner, value-provider and attribute checks run in that order,
 * each returning early on failure. Both helpers read the argument values again from the rule.
 * Calls are checked before the default accept, and hits gather in matches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UpdateModelCallVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> matches = new ArrayList<>();
    final UpdateModelRule rule;
    
    UpdateModelCallVisitor(UpdateModelRule rule) {
        this.rule = rule;
    }
    
    public List<FunctionCall> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkUpdateModelCall(call);
        super.accept(call, data);
        return null;
    }
    
    private void checkUpdateModelCall(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        // The call's referenced name goes through matches(), so the whole name must be UpdateModel
        // or TryUpdateModel; UpdateModelAsync, for example, fails.
        if (!UpdateModelRule.updateModelPattern.matcher(call.getReferencedName()).matches()) return;
        TypeMeta ownerType = fun.getOwner();
        if (ownerType == null) return;
        // The owner passes by exact Page class name, by exact ModelMethodContext class name, or by
        // implementing ModelMethodContext.
        if(!"System.Web.UI.Page".equals(UpdateModelRule.getClassName(ownerType)) && !"System.Web.UI.WebControls.ModelMethodContext".equals(UpdateModelRule.getClassName(ownerType)) && !UpdateModelRule.implementsType(ownerType, "System.Web.UI.WebControls.ModelMethodContext")) return;
        if (!this.hasValueProviderArgument(call)) return;
        if (!this.hasUnboundParameter(call)) return;
        this.matches.add(call);
    }
    
    private boolean hasValueProviderArgument(FunctionCall call) {
        List<ResolvedType> argValues = this.rule.getArgValues(call);
        if (argValues == null || argValues.isEmpty()) return false;
        // Any argument position may hold the provider. Arguments without a resolved type or
        // metadata are skipped.
        for (ResolvedType arg : argValues) {
            TypeRef type = arg.getResolvedType();
            if (type == null) continue;
            TypeMeta ty = type.getTypeMeta();
            if (ty != null && this.rule.implementsMatchingType(ty, UpdateModelRule.valueProviderPattern)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean hasUnboundParameter(FunctionCall call) {
        List<ResolvedType> argValues = this.rule.getArgValues(call);
        if (argValues == null || argValues.isEmpty()) return false;
        // Only the first argument's type is inspected for binding attributes.
        TypeRef type = argValues.get(0).getResolvedType();
        if (type == null) return false;
        TypeMeta ty = type.getTypeMeta();
        if (ty == null) return false;
        // Any one of these stops the call from being reported: a BindRequired or BindNever
        // attribute on a type in the super type set, either attribute on one of that type's
        // members, or a JSON ignore attribute on a member.
        for (TypeMeta ty2 : ty.getSuperTypeSet()) {
            if (this.rule.hasMatchingAnnotation(ty2, UpdateModelRule.bindAttributePattern)) {
                return false;
            }
            Collection<? extends FieldMeta> allAnnotations = ty2.getSymbolValuesAlt();
            if (!allAnnotations.isEmpty()
                    && allAnnotations.stream().anyMatch(a -> this.rule.hasMatchingAnnotation(a, UpdateModelRule.bindAttributePattern) || this.rule.hasAnnotation(a, "Newtonsoft.Json.JsonIgnoreAttribute") || this.rule.hasAnnotation(a, "System.Text.Json.Serialization.JsonIgnoreAttribute"))) {
                return false;
            }
        }
        return true;
    }
}
