/*
 * Applies to C++ functions with a return type and delegates the whole transform to
 * ExpressionNames.adjustBlockIndices on that type, returning its result as the changed flag.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class CppExceptionFeature implements TransformFeature {

    @Override
    public boolean isApplicable(FunDecl function) {
        // Requires a return type and a C++ function.
        return function.getReturnType() != null && function.getSymbolScope().isCpp();
    }


    @Override
    public boolean apply(FunDecl function) {
        return ExpressionNames.adjustBlockIndices(function.getReturnType());
    }


    @NotNull
    @Override
    public String getName() {
        return "CppException";
    }


}
