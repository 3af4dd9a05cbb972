/*
 * Drops or trims dataflow issues whose taint passes through a call that a rule marks safe. For
 * each issue, the rule name selects an entry in safeCallsByOwner for every function a taint event
 * comes from, and that entry maps block indexes to a minimum statement index. Pool workers check
 * issues in parallel by pulling from one shared iterator, and the removals are applied at the end.
 * Both lookup maps are read once at construction and cleared after the first filter call, so an
 * instance filters only once.
 */
package cn.com.solbevel;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class SuppressionFilter implements IssueFilter {
    /**
     * Maps a rule name to its safe-function filters; checkIssue only asks whether a rule has any,
     * and the per-call data come from the other map.
     */
    private Map<String, List<ContextFilter>> safeRulesByName = RuleLoader.getRuleRepository().getRulesByFunction();
    /**
     * Maps a function to a rule name, then to a block index, then to a minimum statement index, as
     * matchesSafeArgs uses it.
     */
    private Map<FunctionDescriptor, Map<String, Map<Integer, Integer>>> safeCallsByOwner = ConstantArgumentRule.getCache();

    @Override
    public String getName() {
        return "SafeFunction";
    }

    @Override
    public void filter(Set<IdentifiedSymbol> set, AnalysisEngine services) {
        // Nothing to check. Because the map is cleared at the end of a run, a second call also
        // returns here.
        if (this.safeRulesByName.isEmpty()) {
            return;
        }
        // Synchronized because several pool workers add to it at once.
        Set<IdentifiedSymbol> internalRules = Collections.synchronizedSet(Sets.newHashSet());
        // Workers share this one iterator. A NoSuchElementException from next() tells a worker the
        // set is used up.
        SafeIterator<IdentifiedSymbol> safeIterator = new SafeIterator<>(set.iterator());
        // Each worker loops until the shared iterator runs out, so the number of workers does not
        // change which issues are checked.
        ThreadPools.executeSupplied("SafeFunctionResultFilterGQJGP", "Filtering", () -> {
            return () -> {
                while (true) {
                    IdentifiedSymbol r;
                    try {
                        r = safeIterator.next();
                    } catch (NoSuchElementException e) {
                        return;
                    }
                    checkIssue(r, internalRules);
                }
            };
        }, (handledEx, task) -> {
            LoggerHolder.getLogger().error(getName() + "缺陷过滤异常:", handledEx);
        });
        // The set is changed only after all filtering has finished, never while workers are still
        // iterating it.
        set.removeAll(internalRules);
        this.safeRulesByName.clear();
        this.safeCallsByOwner.clear();
    }

    private void checkIssue(IdentifiedSymbol o, Set<IdentifiedSymbol> internalRules) {
        // Only dataflow issues can be suppressed; all other issues are kept.
        if (!(o instanceof DataflowPath)) {
            return;
        }
        DataflowPath dataflowPath = (DataflowPath) o;
        // The rule is identified by its declaration's description, which is the key into both
        // maps.
        String ruleName = dataflowPath.getDeclaration().getDescription();
        List<ContextFilter> list = this.safeRulesByName.get(ruleName);
        // A rule with no safe functions leaves the issue untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        TaintFlow taintFlow = dataflowPath.getResult();
        Iterator<TaintTrace> iterator = taintFlow.iterator();
        TaintEvent sink = taintFlow.getSink();
        // A safe call on the source path or the sink drops the whole issue. Otherwise only the
        // affected paths are pruned.
        if (isSafeCall(taintFlow.getSource(), ruleName) || isSafeCall(sink, ruleName)) {
            internalRules.add(o);
            return;
        }
        while (iterator.hasNext()) {
            if (hasSafeCall(iterator.next(), ruleName)) {
                // Removes the path from the issue's own TaintFlow, so the reported issue loses it
                // too.
                iterator.remove();
            }
        }
        // The issue is dropped only when pruning has left it with no paths.
        if (taintFlow.pathCount() == 0) {
            internalRules.add(o);
        }
    }

    private boolean hasSafeCall(TaintTrace taintPath, String it) {
        Iterator<TaintEvent> it2 = taintPath.iterator();
        // One event on the path that is a safe call is enough to mark the whole path.
        while (it2.hasNext()) {
            if (isSafeCall(it2.next(), it)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSafeCall(TaintEvent taintNode2, String it) {
        // Children are searched depth-first. The node's own arguments are checked only if no
        // descendant matched.
        for (TaintEvent taintNode2c : taintNode2.getChildren()) {
            if (isSafeCall(taintNode2c, it)) {
                return true;
            }
        }
        // For example, an event whose origin has no entry for this rule gives null and is not a
        // safe call.
        Map<Integer, Integer> safeArgs = lookupSafeArgs(taintNode2, it);
        if (safeArgs == null) {
            return false;
        }
        return matchesSafeArgs(taintNode2, it, safeArgs);
    }

    /**
     * Returns null when the node has no origin, when the origin has no cache entry, or when this
     * rule name has no entry.
     */
    private Map<Integer, Integer> lookupSafeArgs(TaintEvent taintNode2, String it) {
        FunctionDescriptor function = taintNode2.getOrigin();
        if (function == null) {
            return null;
        }
        Map<String, Map<Integer, Integer>> map = this.safeCallsByOwner.get(function);
        if (map == null) {
            return null;
        }
        return map.get(it);
    }

    /**
     * The map key is a basic-block index. A null value accepts any statement in that block. Otherwise
     * the statement's index in the block must be at least the value. For example, with a value of
     * 3, index 2 fails and index 3 passes.
     */
    private boolean matchesSafeArgs(TaintEvent taintNode2, String it, Map<Integer, Integer> map) {
        Ref reference = taintNode2.getReference();
        if (reference == null) {
            return false;
        }
        // Any resolved object that is not a ProgramNode fails the cast.
        ProgramNode programNode = (ProgramNode) reference.resolve();
        if (programNode == null) {
            return false;
        }
        // Without an enclosing statement there is no block to look up, so the call counts as not
        // safe.
        Statement statement = programNode.getEnclosingStatement();
        if (statement == null) {
            return false;
        }
        // For example, a statement at index 4 in block 7 passes only if 7 is a key whose value is
        // null or at most 4.
        int blockId = statement.getBasicBlock().getIndex();
        // containsKey is checked first because a key mapped to null means the whole block is
        // accepted.
        if (!map.containsKey(Integer.valueOf(blockId))) {
            return false;
        }
        Integer minArgIndex = map.get(Integer.valueOf(blockId));
        if (minArgIndex == null) {
            return true;
        }
        return statement.getIndexInBlock() >= minArgIndex.intValue();
    }
}
