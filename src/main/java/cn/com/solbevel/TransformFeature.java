/*
 * Per-function transform contract: isApplicable filters, apply reports a change, and getName gives
 * a non-null label.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public interface TransformFeature {

    boolean isApplicable(FunDecl function);


    boolean apply(FunDecl function);


    @NotNull
    String getName();
}
