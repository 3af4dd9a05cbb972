/*
 * Method symbol derived from another method, with its own owner, name and types. It passes
 * requests for its root and its resolved parameter types on to the method it came from.
 */
package cn.com.solbevel;

import java.util.Map;

class DelegatingMethodSymbol extends MethodInfo {

    final MethodInfo target;

    DelegatingMethodSymbol(MethodInfo target, ClassSymbol owner, String name, String fullName, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean isVarargs, MethodDeclaration referent, Map typeParams) {
        super(owner, name, fullName, returnType, parameterTypes, modifiers, isVarargs, referent, typeParams);
        this.target = target;
    }

    @Override
    public MethodInfo getRoot() {
        // A target with no root is itself the root, so chains of delegates all report the
        // innermost non-delegating method.
        MethodInfo root = this.target.getRoot();
        if (root == null)
            return this.target;
        return root;
    }

    @Override
    public TypeModel[] getResolvedParameterTypes() {
        return getRoot().getResolvedParameterTypes();
    }
}
