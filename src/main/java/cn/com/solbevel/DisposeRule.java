/*
 * Flags a type that passes isMarkedOrNot, is not final, and implements System.IDisposable. It must
 * also have a parameterless void Dispose method whose body contains no Dispose call with a single
 * boolean constant argument.
 */
package cn.com.solbevel;

import java.util.List;

public class DisposeRule extends SecurityRule {
    @Override
    public boolean matchesType(TypeMeta node) {
        if (node == null) {
            return false;
        }
        if (!node.isMarkedOrNot()) {
            return false;
        }

        if (node.hasModifiers(Modifier.FINAL)) {
            return false;
        }

        if (!DisposeRule.implementsType(node, "System.IDisposable")) {
            return false;
        }

        List<FunctionDescriptor> functions = node.getAllMethods();
        // Methods that are not a void, parameterless Dispose, or that have no declaration, are
        // passed over. The first qualifying body with no such call returns true. If none
        // qualifies, the result is false.
        for (FunctionDescriptor function : functions) {
            if (!"Dispose".equals(function.getName())
                    || !"void".equals(DisposeRule.getTypeName(function.getMethodType()))
                    || !DisposeRule.getParameters(function).isEmpty()) {
                continue;
            }
            FunDecl body = function.getDeclaration();
            if (body == null) {
                continue;
            }

            DisposeCallVisitor visitor = new DisposeCallVisitor(this);
            body.accept(visitor, null);
            List<FunctionCall> matches = visitor.getMatches();

            if (matches.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getId() {
        return "17F74106-615E-1B5B-ED80-2DC07DAE338E";
    }
}
