/*
 * Records public set_ methods annotated Required whose single parameter type is not
 * System.Nullable@1 and has a supertype implementing System.ValueType. Each FunDecl is checked,
 * then its children are visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequiredValueTypeVisitor extends DefaultNodeVisitor<Object, Object> {
    private final Pattern setterPattern = Pattern.compile("set_.*");
    private List<FunDecl> candidates = new ArrayList<>();
    final RequiredValueTypeRule owner;

    @Override
    public Object visit(FunDecl fun, Object o) {
        if (fun == null) {
            return null;
        }

        FunctionDescriptor desc = fun.getDefaultFunMeta();
        // Parameter types come from the rule's getParamExprs for the descriptor. The size check
        // below requires exactly one.
        List<TypeRef> paramList = RequiredValueTypeRule.getParamExprs(desc);

        String name = desc.getName();
        Matcher m = setterPattern.matcher(name);

        if (m.matches() && desc.isPublic()
                && owner.hasAnnotation(desc, "System.ComponentModel.DataAnnotations.RequiredAttribute")
                && paramList.size() == 1) {
            TypeRef ref = paramList.get(0);
            TypeMeta meta = ref.getTypeMeta();
            if (meta == null) {
                return null;
            }

            String metaName = meta.getRawName();
            if (metaName == null) {
                return null;
            }

            // A parameter whose raw name is exactly System.Nullable@1 is skipped. Any other type
            // is recorded when an entry of its supertype set implements System.ValueType.
            if (!metaName.equals("System.Nullable@1")) {
                for (TypeMeta subMeta : meta.getSuperTypeSet()) {
                    if (RequiredValueTypeRule.implementsType(subMeta, "System.ValueType")) {
                        candidates.add(fun);
                    }
                }
            }
        }

        // Descent happens after the check, so nested declarations are examined too.
        super.accept(fun, o);
        return null;
    }

    public List<FunDecl> getCandidates() {
        return candidates;
    }

    public RequiredValueTypeVisitor(RequiredValueTypeRule rule) {
        owner = rule;
    }
}
