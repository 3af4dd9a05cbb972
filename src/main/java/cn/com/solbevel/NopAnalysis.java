/*
 * Alias analyzer that does no analysis and reports no aliased locations, whatever the statement or
 * access path.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Alias analysis that reports no aliases
 */
public class NopAnalysis extends AliasAnalyzer {

    protected NopAnalysis(FunctionDescriptor descriptor, FunDecl kr, boolean forAutomaton) {
        super(descriptor, kr, forAutomaton);
    }

    @Override
    @NotNull
    protected String getName() {
        return "Nop";
    }

    @NotNull
    @Override
    protected PersistentSet<AliasedLoc> computeAliasLocs(Statement ky, AccessPathRef gv) {
        return PersistentSet.empty();
    }

    /**
     * Nothing is computed here, which is why every lookup returns an empty set.
     */
    @Override
    protected void analyze(FunDecl kr) {

    }
}
