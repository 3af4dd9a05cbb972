package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * For each rule name, maps a basic-block index to the lowest statement index of a matching call in
 * that block. The value is null where the block is only reached after such a call.
 */
public class ConstantArgumentVisitor extends DefaultNodeVisitor<Object, Object> {
    final ConstantArgumentRule owner;
    private Map<String, Map<Integer, Integer>> constants = new HashMap<>();

    public ConstantArgumentVisitor(ConstantArgumentRule owner) {
        this.owner = owner;
    }

    public Map<String, Map<Integer, Integer>> getConstants() {
        return constants;
    }

    private void recordConstantArguments(FunctionCall call, Map<String, List<ContextFilter>> rules) {
        FunctionDescriptor functionDescriptor = call.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        // find the rules whose conditions match the called function
        Set<String> constantRules = new HashSet<>();
        // A rule hits when any one of its conditions matches the called function.
        for (Map.Entry<String, List<ContextFilter>> entry : rules.entrySet()) {
            boolean hit = false;
            for (ContextFilter rule : entry.getValue()) {
                if (rule.matches(functionDescriptor)) {
                    hit = true;
                    break;
                }
            }
            if (hit) constantRules.add(entry.getKey());
        }

        // no matching rules
        if (constantRules.isEmpty()) {
            return;
        }

        Statement statement = call.getEnclosingStatement();
        int statementIndex = statement.getIndexInBlock();

        BasicBlock callerBB = statement.getBasicBlock();
        int callerBBId = callerBB.getIndex();

        Map<Integer, Integer> statementIndexes = new HashMap<>();
        // The list starts with the caller's own block. That block is removed next so it keeps its
        // statement index instead of null.
        List blocks = this.collectReachable(callerBB);

        // update reachable basic block
        statementIndexes.put(callerBBId, statementIndex);
        blocks.remove(callerBB);
        // update the rest basic blocks after the caller block, no constant call exists before this statement in these blocks
        for (Object item : blocks) {
            statementIndexes.put(((BasicBlock)item).getIndex(), null);
        }

        for (String ruleName : constantRules) {
            Map<Integer, Integer> constantStatementsIndexes = this.constants.get(ruleName);
            if (constantStatementsIndexes == null) {
                constantStatementsIndexes = new HashMap<>();
                this.constants.put(ruleName, constantStatementsIndexes);
            }

            for (Map.Entry<Integer, Integer> entry : statementIndexes.entrySet()) {
                Integer indexInBlock = entry.getKey();
                Integer prevIndexInBlock = entry.getValue();
                // Null always wins: it overwrites a stored index and is never replaced. A block
                // seen for the first time takes the new value as it is.
                if (prevIndexInBlock == null || !constantStatementsIndexes.containsKey(indexInBlock)) {
                    constantStatementsIndexes.put(indexInBlock, prevIndexInBlock);
                    continue;
                }
                Integer preStatementsIndex = constantStatementsIndexes.get(indexInBlock);
                if (preStatementsIndex == null) {
                    continue;
                }
                // Keeps the earliest call in a block. For example, stored 5 and new 2 gives 2;
                // stored 2 and new 5 keeps 2.
                if (preStatementsIndex.intValue() > prevIndexInBlock.intValue()) {
                    constantStatementsIndexes.put(indexInBlock, prevIndexInBlock);
                }
            }
        }
    }

    @Override
    public Object visit(FunctionCall expression, Object context) {
        this.recordConstantArguments(expression, this.owner.constantRules);
        super.accept(expression, context);
        return null;
    }

    /**
     * Breadth-first walk over successors. It returns the start block first, then each reachable
     * block once in visiting order, so loops end. Successors are queued in reverse list order.
     * Only the blocks that every path reaches through the start block are kept.
     */
    private List<BasicBlock> collectReachable(BasicBlock block) {
        LinkedList<BasicBlock> queue = new LinkedList<>();
        Set<BasicBlock> visited = new LinkedHashSet<>();

        queue.add(block);
        visited.add(block);
        while (!queue.isEmpty()) {
            BasicBlock block1 = queue.removeFirst();

            List<BasicBlock> successors = block1.getSuccs();
            ListIterator<BasicBlock> it = successors.listIterator(successors.size());
            while (it.hasPrevious()) {
                BasicBlock successor = it.previous();
                if (!visited.contains(successor)) {
                    queue.add(successor);
                    visited.add(successor);
                }
            }
        }
        // A block that a path can also reach without passing the start block is not only reached
        // after it.
        while (visited.removeIf(b -> b != block && !visited.containsAll(b.getPreds()))) {
        }
        return new ArrayList<>(visited);
    }
}
