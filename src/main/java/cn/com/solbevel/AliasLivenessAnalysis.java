/*
 * Computes live variables once, in the constructor, by repeated backward sweeps over the SSA
 * blocks until nothing changes. The result is an identity map from each block to its live-in set,
 * and getIn turns one block's set into FieldDescriptor locations. Sets only grow, so the loop ends
 * once a full sweep adds nothing.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backward liveness of a function's variables over the blocks of its SSA graph: a variable is
 * live on entry to a block when some path from there reads it before writing it. getIn gives
 * those variables as locations.
 */
public class AliasLivenessAnalysis {
    /**
     * Keyed by identity, so lookups need the very block objects that the SSA graph returned.
     */
    private final Map<BasicBlock, Set<VariableDeclaration>> liveIn = new IdentityHashMap<>();

    public AliasLivenessAnalysis(FunDecl function) {
        List<BasicBlock> blocks = new ArrayList<>();
        for (BasicBlock block : function.getSsa()) {
            blocks.add(block);
            liveIn.put(block, new HashSet<>());
        }
        // Blocks are visited in reverse until no entry set grows.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = blocks.size() - 1; i >= 0; i--) {
                BasicBlock block = blocks.get(i);
                // Live-out is the union of the successors' live-in sets; a successor missing from
                // the map adds nothing.
                Set<VariableDeclaration> live = new HashSet<>();
                for (BasicBlock succ : block.getSuccs()) {
                    Set<VariableDeclaration> succIn = liveIn.get(succ);
                    if (succIn != null) {
                        live.addAll(succIn);
                    }
                }
                // Statements are walked last to first, so each transfer starts from what is live
                // after that statement.
                for (Iterator<Statement> it = block.reverseIterator(); it.hasNext(); ) {
                    transfer(it.next(), live);
                }
                // addAll returns true only when the set grew, and that is what keeps the loop
                // running.
                changed |= liveIn.get(block).addAll(live);
            }
        }
    }

    /** A write to a variable ends its liveness above the statement; every read starts it again. */
    private static void transfer(Statement statement, Set<VariableDeclaration> live) {
        // The kill runs before the uses are added, so for x = x + 1 the variable x ends up live
        // above the statement.
        if (statement instanceof Assignment && ((Assignment) statement).getTarget() instanceof VarNode) {
            live.remove(((VarNode) ((Assignment) statement).getTarget()).getVarDecl());
        }
        statement.accept(new DefaultNodeVisitor<Void, Void>() {
            @Override
            public Void visit(VarNode node, Void unused) {
                // The VarNode that an assignment writes to is not a read and is skipped; every
                // other occurrence, including those on the right side, counts as a read.
                if (!(node.getParent() instanceof Assignment && ((Assignment) node.getParent()).getTarget() == node)) {
                    live.add(node.getVarDecl());
                }
                return null;
            }

            @Override
            public Void visit(Block block, Void unused) {
                // Nested bodies belong to blocks of their own.
                return null;
            }
        }, null);
    }

    public PersistentSet<Location> getIn(BasicBlock block) {
        PersistentSet<Location> result = PersistentSet.empty();
        // A block that is not in the map gives an empty set.
        Set<VariableDeclaration> live = liveIn.get(block);
        if (live != null) {
            for (VariableDeclaration var : live) {
                result = result.plus(new FieldDescriptor(var));
            }
        }
        return result;
    }
}
