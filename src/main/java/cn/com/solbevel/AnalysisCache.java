/*
 * Memoizes one flow result per function, asking the TaintModel for summaries only for functions
 * not yet cached and passing the same AccessPathLimits on every request. effects handles single
 * lookups. preload and preloadAll fetch a batch of missing summaries in one getSummaries call and
 * merge them into the same map.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class AnalysisCache {
    private final Map<FunctionDescriptor, FlowResult> cache = new HashMap<>();
    private final TaintModel builder;
    private final AccessPathLimits context;

    public AnalysisCache(@NotNull TaintModel builder, @NotNull AccessPathLimits context) {
        this.builder = builder;
        this.context = context;
    }

    public FlowResult effects(FunctionDescriptor function) {
        FlowResult result = cache.get(function);
        // A null value counts as a miss, so a summary stored as null is requested from the model
        // again on the next call.
        if (result != null) {
            return result;
        }

        result = this.builder.getSummary(function, this.context);
        cache.put(function, result);
        return result;
    }

    public void preload(Collection<ResolutionTarget> methods) {
        Set<FunctionDescriptor> functions = methods.stream()
                .map(ResolutionTarget::getMethod)
                .collect(Collectors.toCollection(HashSet::new));
        this.preloadAll(functions);
    }

    public void preloadAll(Set<FunctionDescriptor> functions) {
        Iterator<FunctionDescriptor> iterator = functions.iterator();

        while(iterator.hasNext()) {
            FunctionDescriptor method = iterator.next();
            // Removes entries from the caller's set in place, so the argument must be mutable and
            // ends up holding only the functions that were fetched; preload passes its own fresh
            // HashSet, so its caller's collection is untouched.
            if(this.cache.containsKey(method)) {
                iterator.remove();
            }
        }

        // Skips the model call when the input was empty or every function was already cached.
        if(!functions.isEmpty()) {
            Map filenameCache = this.builder.getSummaries(functions, this.context);
            this.cache.putAll(filenameCache);
        }

    }
}
