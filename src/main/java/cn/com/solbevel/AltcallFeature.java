/*
 * Reports whether any call in a function can resolve to an AlternativeCall. The shared
 * ReferenceCollector gathers the function's calls into an insertion-ordered set, and the analysis
 * engine's call graph computes each call's resolution targets.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AltcallFeature implements TransformFeature {

    private final ReferenceCollector collector = new ReferenceCollector();


    @Override
    public boolean isApplicable(FunDecl function) {
        return true;
    }


    @Override
    public boolean apply(FunDecl function) {

        LinkedHashSet<FunctionCall> calls = new LinkedHashSet<FunctionCall>();
        function.accept(collector, calls);

        CallGraph cg = AnalysisEngine.getInstance().getWorkQueue();

        boolean applied = false;
        outer:
        for (FunctionCall call : calls) {
            // Targets are computed for every collected call in set order, even after a match has
            // been found; the applied flag only skips scanning them.
            List<ResolutionTarget> targets = cg.computeTargets(call);
            if (applied)
                continue;
            for (ResolutionTarget target : targets)
                if (target instanceof AlternativeCall) {
                    applied = true;
                    continue outer;
                }
        }
        return applied;
    }


    @NotNull
    @Override
    public String getName() {
        return "Altcall";
    }


}
