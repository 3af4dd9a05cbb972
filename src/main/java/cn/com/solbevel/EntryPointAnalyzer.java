/*
 * Runs as a per-function scan task that fills a static cache of OutsOnlyNode rules, keyed by
 * function descriptor. analyze only calls getEntryPoints. On a miss, getEntryPoints queries the
 * rule repository, so later readers get the stored list without a second lookup. The map is static
 * and concurrent, so every analyzer instance and thread shares it, and clearCache empties it for
 * all of them.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Finds each function's entry points: the OutsOnlyNode rules that match it, each naming the
 * parameter through which outside data enters. The phase-one task fills the cache for every
 * analysed function; getEntryPoints fills it on demand after clearCache.
 */
public class EntryPointAnalyzer extends NodeVisitTask {

    private static final Map<FunctionDescriptor, List<OutsOnlyNode>> entryPoints = new ConcurrentHashMap<>();

    public EntryPointAnalyzer(ScanPhase phase, @NotNull PersistentSet<FunctionDescriptor> methods) {
        super(phase, methods);
    }

    public static List<OutsOnlyNode> getEntryPoints(FunctionDescriptor function) {
        // ConcurrentHashMap runs the repository query at most once per key, and it stores no entry
        // when the query returns null. The raw List cast narrows whatever getRulesOfType returns
        // to List<OutsOnlyNode>.
        return entryPoints.computeIfAbsent(function, f -> (List) RuleLoader.getRuleRepository().getRulesOfType(f, OutsOnlyNode.class));
    }

    public static void clearCache() {
        entryPoints.clear();
    }

    @Override
    protected void analyze(@NotNull FunctionDescriptor md, @NotNull FunDecl decl) {
        // The returned list is discarded; the call only fills the cache.
        getEntryPoints(md);
    }

    @Override
    protected void onError(Throwable e, FunctionDescriptor md) {
        // Errors are logged under code 1038 and are not rethrown here.
        ProjectLogger.severe(1038, e, new Object[0]);
    }

    @NotNull
    @Override
    public String getLabel() {
        return "EntryPointAnalyzer";
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "EntryPointAnalyzer";
    }

    @NotNull
    @Override
    public String getTitle() {
        return "entrypoint";
    }

    @Override
    public void reset() {
    }
}
