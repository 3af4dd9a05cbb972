/*
 * Runs a PythonThisTransformer over functions whose symbol scope is Python, reporting whether any
 * call gained an argument.
 */
package cn.com.solbevel;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class PythonThisFeature implements TransformFeature {

    @Override
    public boolean isApplicable(FunDecl function) {
        return function.getSymbolScope().isPython();
    }


    @NotNull
    @Override
    public String getName() {
        return "PythonThis";
    }


    @Override
    public boolean apply(FunDecl function) {
        PythonThisTransformer transformer = new PythonThisTransformer();
        transformer.accept(function, (Void) null);
        return transformer.changed;
    }


    /**
     * Marks calls already rewritten so a later pass skips them.
     */
    final static PlainTagged<Boolean> transformedKey = new PlainTagged<Boolean>(Marker.PYTHON_THIS_TRANSFORMED);


    /**
     * Hook numbers start at 1 and are shared across all runs.
     */
    static AtomicInteger thisIdCounter = new AtomicInteger(1);


}
