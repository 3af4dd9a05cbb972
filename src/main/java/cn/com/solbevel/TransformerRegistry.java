/*
 * Runs every listed transform over one function at a time and records which declarations were
 * rewritten. Both the transform list and the marked set are static, so marks last for the life of
 * the class and are shared by all callers.
 */
package cn.com.solbevel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The per-function transforms of the NST transform phase. Each reached function's declaration
 * goes once through every transform that applies to it; a declaration that some transform changed
 * is marked, so later checks know its tree was rewritten.
 */
public final class TransformerRegistry {

    /**
     * Transforms run on each declaration in this order, so a later transform sees the rewrites of
     * the earlier ones.
     */
    private static final TransformFeature[] features = { new LambdaCallRule(), new AltcallFeature(), new DotnetEnumFeature(), new PythonThisFeature(), new CppExceptionFeature() };

    /**
     * A concurrent set, so functions may be transformed from several threads while others query
     * isMarkedTransformed.
     */
    private static final Set<FunDecl> transformed = ConcurrentHashMap.newKeySet();

    private TransformerRegistry() {
    }

    public static void transformFunction(FunctionDescriptor fn) {
        try {
            FunDecl fd = fn.getDeclaration();
            if (fd == null) {
                return;
            }
            for (TransformFeature feature : features) {
                // Every applicable transform runs, even after an earlier one changed the tree; the
                // result of apply only decides the mark.
                if (feature.isApplicable(fd) && feature.apply(fd)) {
                    transformed.add(fd);
                }
            }
        } finally {
            // In finally, so progress advances once per function, including functions without a
            // declaration and transforms that throw.
            ScanProgress.step();
        }
    }

    public static boolean isMarkedTransformed(FunDecl fun) {
        return transformed.contains(fun);
    }
}
