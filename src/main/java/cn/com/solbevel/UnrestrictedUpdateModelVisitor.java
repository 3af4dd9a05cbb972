/*
 * Walks a syntax tree and keeps every FunctionCall that survives the ordered checks in checkCall,
 * dropping a call silently at the first check it fails. Argument lists come from the owner rule's
 * getArgValues and attribute tests from its hasAnnotation, so the visitor decides while the rule
 * supplies the lookups. Calls found anywhere in the walk go into one list, read back through
 * getCalls.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Collects UpdateModel and TryUpdateModel calls on Controller subtypes that pass no property list
 * or value provider, where the first argument's type has no binding exclusion.
 */
class UnrestrictedUpdateModelVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Grows over the whole walk and is never cleared here; getCalls hands out this same list, not
     * a copy.
     */
    private List<FunctionCall> calls = new ArrayList<>();

    final UpdateModelCallRule owner;

    UnrestrictedUpdateModelVisitor(UpdateModelCallRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getCalls() {
        return calls;
    }

    @Override
    public Object visit(FunctionCall cs, Object arg) {
        // Checking before descending lists an outer call ahead of any calls nested in its
        // arguments.
        checkCall(cs);
        super.accept(cs, arg);
        // Returns null whatever was found; results live only in calls.
        return null;
    }

    private void checkCall(FunctionCall cs) {
        if (cs == null) {
            return;
        }

        // Unresolved calls are never reported, even when their name matches.
        FunctionDescriptor function = cs.resolveFunction();
        if (function == null) {
            return;
        }

        // The whole referenced name must match the pattern, since matches() anchors at both ends.
        if (!UpdateModelCallRule.UPDATE_MODEL_PATTERN.matcher(cs.getReferencedName()).matches()) {
            return;
        }

        TypeMeta declaringType = function.getOwner();
        if (declaringType == null) {
            return;
        }

        // The test is on the type that declares the called method, not on the class that contains
        // the call.
        if (!UpdateModelCallRule.implementsType(declaringType, "System.Web.Mvc.Controller")) {
            return;
        }

        if (!hasInvalidParameters(cs)) {
            return;
        }

        if (!hasModelParameter(cs)) {
            return;
        }

        // e.g. UpdateModel(user) in a controller, where the class of user has no BindAttribute and
        // no JsonIgnore fields, passes every check and is added; UpdateModel(user, new[] { "Name"
        // }) stops at hasInvalidParameters.
        calls.add(cs);
    }

    /**
     * True only when no argument narrows binding. A string[] expression or an IValueProvider
     * subtype gives false. Arguments with unresolved types are skipped, and an empty argument list
     * gives false.
     */
    private boolean hasInvalidParameters(FunctionCall cs) {
        List<ResolvedType> params = owner.getArgValues(cs);
        if (params == null || params.isEmpty()) {
            return false;
        }

        for (ResolvedType param : params) {
            TypeRef paramType = param.getResolvedType();
            // An unresolved argument neither allows nor blocks the call; if every argument is
            // unresolved the method returns true.
            if (paramType == null) {
                continue;
            }

            // Only a one-dimensional array whose element type is System.String counts, and only
            // when the argument is an Expression; a string[][] does not stop the call.
            if (param instanceof Expression && "System.String".equals(UpdateModelCallRule.getTypeName(paramType.getElementType()))
                    && paramType.getRank() == 1) {
                return false;
            }

            TypeMeta type = paramType.getTypeMeta();
            // An argument whose type implements IValueProvider also rules the call out.
            if (type != null && UpdateModelCallRule.implementsType(type, "System.Web.Mvc.IValueProvider")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first argument is treated as the model. An unresolved type, or one with a binding
     * exclusion, gives false.
     */
    private boolean hasModelParameter(FunctionCall cs) {
        List<ResolvedType> params = owner.getArgValues(cs);
        if (params == null || params.isEmpty()) {
            return false;
        }

        // Only argument 0 is inspected, so a model passed in another position is never examined.
        ResolvedType param = params.get(0);

        TypeRef paramType = param.getResolvedType();
        if (paramType == null) {
            return false;
        }

        TypeMeta type = paramType.getTypeMeta();
        if (type == null) {
            return false;
        }

        if (hasBindingExclusion(type)) {
            return false;
        }

        return true;
    }

    /**
     * True if any type in the sub-type set carries BindAttribute or either JsonIgnoreAttribute. An
     * empty set gives false.
     */
    private boolean hasBindingExclusion(TypeMeta type) {
        // Both attribute searches below run over the type's super-type set.
        PersistentSet<TypeMeta> types = type.getSuperTypeSet();

        // check the model binding attribute on the type set
        if (types.stream()
                .anyMatch(p -> owner.hasAnnotation(p, "System.Web.Mvc.BindAttribute"))) {
            return true;
        }

        // check the JSON exclusion attributes
        for (TypeMeta p : types) {
            // The JSON ignore attributes are looked for on the field symbols of each type, not on
            // the type; one ignored field in any of the types is enough.
            Collection<FieldMeta> annotations = p.getSymbolValuesAlt();
            if (CollectionUtils.isNotEmpty(types) && annotations.stream()
                    .anyMatch(a -> Arrays
                            .asList("Newtonsoft.Json.JsonIgnoreAttribute", "System.Text.Json.Serialization.JsonIgnoreAttribute")
                            .stream().anyMatch(j -> owner.hasAnnotation(a, j)))) {
                return true;
            }
        }

        return false;
    }

}
