/*
 * Finds argument values of TryUpdateModel or UpdateModel calls, recognised by four exact unique
 * names on ModelMethodContext and Page. The first argument's class is checked first, together with
 * every type in its super type set. If any of these types matches rule.bindAttributePattern, or
 * any of their fields carries that pattern or a Newtonsoft or System.Text.Json
 * JsonIgnoreAttribute, the call is skipped. Otherwise each argument whose class implements a type
 * matching rule.valueProviderPattern is recorded.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModelBindingVisitor extends DefaultNodeVisitor<Object, Object> {
    final ModelBindingSignatureRule rule;

    public ModelBindingVisitor(ModelBindingSignatureRule rule) {
        this.rule = rule;
    }

    private List<ResolvedType> found = new ArrayList<>();

    public List<ResolvedType> getFound() {
        return found;
    }

    private void checkModelBinding(FunctionCall call) {

        FunctionDescriptor method = call.resolveFunction();
        if (method == null) return;


        // Matching is on the whole unique name string, so any overload whose unique name differs
        // is ignored.
        String signature = method.getUniqueName();
        if (!signature.equals("System~Web~UI~WebControls~ModelMethodContext~~TryUpdateModel~System~Web~UI~WebControls~ModelMethodContext^System~Object~~~^")
                && !signature.equals("System~Web~UI~WebControls~ModelMethodContext~~UpdateModel~System~Web~UI~WebControls~ModelMethodContext^System~Object~~~^")
                && !signature.equals("System~Web~UI~Page~~TryUpdateModel~System~Web~UI~Page^System~Object~~~^")
                && !signature.equals("System~Web~UI~Page~~UpdateModel~System~Web~UI~Page^System~Object~~~^")) {
            return;
        }

        List<ResolvedType> args = rule.getArgValues(call);
        if (args.isEmpty()) {
            return;
        }

        // The first argument is the model whose type drives the attribute checks below.
        ResolvedType type = args.get(0);

        TypeRef typeRef = type.getResolvedType();
        if (typeRef == null) return;

        TypeMeta clazz = typeRef.getTypeMeta();
        if (clazz == null) return;

        // The first matching attribute, on a type or on one of its fields, ends the whole check
        // with nothing recorded.
        Set<TypeMeta> subTypeSet = clazz.getSuperTypeSet();
        for (TypeMeta subType : subTypeSet) {
            if (rule.hasMatchingAnnotation(subType, rule.bindAttributePattern)) {
                return;
            }

            // A JsonIgnoreAttribute from either JSON library, or a bind-pattern attribute, on any
            // field of any type in the set aborts the call.
            for (FieldMeta field : subType.getSymbolValuesAlt()) {
                if(rule.hasAnnotation(
                        field,
                        "Newtonsoft.Json.JsonIgnoreAttribute")){
                    return;
                }
                if(rule.hasAnnotation(
                        field,
                        "System.Text.Json.Serialization.JsonIgnoreAttribute")){
                    return;
                }

                if (rule.hasMatchingAnnotation(field, rule.bindAttributePattern)) {
                    return;
                }
            }
        }

        // Every argument is tested here, including the model, and arguments with unresolved types
        // are skipped.
        for (ResolvedType arg : args) {
            TypeRef argType = arg.getResolvedType();
            if (argType == null) {
                continue;
            }

            TypeMeta argClass = argType.getTypeMeta();
            if (argClass == null) {
                continue;
            }

            if (rule.implementsMatchingType(
                    argClass, rule.valueProviderPattern)) {
                found.add(arg);
            }
        }
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        checkModelBinding(call);
        super.accept((ProgramNode) call, arg);
        return null;
    }
}
