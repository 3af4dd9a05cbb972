/*
 * Runs a ConstantArgumentVisitor over a function and stores the per-rule block data it gathers in
 * a static map keyed by the function's descriptor. It then defers to the base collectNodes.
 * Functions with no descriptor, or with no matching rule, return an empty list.
 */
package cn.com.solbevel;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConstantArgumentRule extends SecurityRule {
    /**
     * The field is static, so every instance reads and writes the same map. Each constructor call
     * replaces it with a new concurrent map, which drops whatever earlier instances stored.
     */
    private static Map<FunctionDescriptor, Map<String, Map<Integer, Integer>>> cache;
    Map<String, List<ContextFilter>> constantRules;

    public static Map<FunctionDescriptor, Map<String, Map<Integer, Integer>>> getCache() {
        return cache;
    }

    public ConstantArgumentRule() {
        // The rule lists come from the shared repository, keyed by name, and the visitor reads
        // them through this field.
        this.constantRules = RuleLoader.getRuleRepository().getRulesByFunction();
        this.cache = Maps.newConcurrentMap();
    }

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        ConstantArgumentVisitor visitor = new ConstantArgumentVisitor(this);
        FunctionDescriptor functionDescriptor = funDecl.getDefaultFunMeta();
        if (functionDescriptor == null) {
            return Collections.emptyList();
        }
        // Functions without a descriptor are skipped before the walk, because the descriptor is
        // the cache key.
        funDecl.accept(visitor, null);
        Map<String, Map<Integer, Integer>> constants = visitor.getConstants();
        if (constants.isEmpty()) {
            return Collections.emptyList();
        }
        // The entry is stored only when at least one rule matched, so it is already present when
        // the base collectNodes runs.
        this.cache.put(functionDescriptor, constants);
        return super.collectNodes(funDecl);
    }

    @Override
    public String getId() {
        return "046D2875-D697-91DA-C0B7-C4E164D5C54D";
    }
}
