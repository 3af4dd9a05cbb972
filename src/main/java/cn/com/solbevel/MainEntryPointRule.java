/*
 * Overrides methodSignature to accept only a function named Main with exactly one parameter whose
 * type is System.String with a rank of 1. It returns false for null input, for another name, for
 * an unresolved type and for any other parameter count.
 */
package cn.com.solbevel;

import java.util.List;

public class MainEntryPointRule extends SecurityRule {

    @Override
    public boolean methodSignature(FunctionDescriptor method) {
        if (method == null) {
            return false;
        }

        if (!"Main".equals(method.getName())) {
            return false;
        }

        List<VariableDeclaration> formals = getParameters(method);

        if (formals == null || formals.size() != 1) {
            return false;
        }

        TypeRef formalType = formals.get(0).getType();
        if (formalType == null) {
            return false;
        }

        TypeMeta rawType = formalType.getTypeMeta();

        if (rawType != null && "System.String".equals(rawType.getDisplayName()) && formalType.getRank() == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getId() {
        return "27A83325-6237-4EBF-8A76-D346B6F6D511";
    }

}
