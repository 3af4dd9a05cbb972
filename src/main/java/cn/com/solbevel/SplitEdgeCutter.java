/*
 * Holds one global switch and one pass. runCut scans a function graph's reached blocks for two-way
 * branches that end in a PairNode, asks constantOf whether the condition is a known boolean,
 * removes the dead successor edge, and recomputes dominators once if anything was cut. The switch
 * is only ever set to true.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the branch edges that are never taken. The engine enables it once constant propagation has
 * run; from then on each function graph that is built again loses the edge of an if whose condition
 * is a boolean literal, or a final field whose only stored value constant propagation found, and
 * the blocks no longer reached are dropped as unreachable.
 */
public final class SplitEdgeCutter {

    /**
     * Volatile, so a call to enable on one thread is seen by runCut on other threads.
     */
    private static volatile boolean enabled = false;

    private SplitEdgeCutter() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isActive(Object state) {
        return enabled;
    }

    public static void runCut(FunDecl fun, Graph graph) {
        if (!enabled) {
            return;
        }
        boolean cut = false;
        for (BasicBlock m : graph) {
            Statement last = m.getLastInsn();
            // Skips blocks not reached by the depth-first numbering, blocks that do not end in a
            // PairNode, and blocks without exactly two successors.
            if (m.getDfsPreNum() == -1 || !(last instanceof PairNode) || m.getSuccs().size() != 2) {
                continue;
            }
            Boolean value = constantOf(((PairNode) last).initialize());
            if (value != null) {
                // The then branch is the first successor; the else branch, or the join, the second.
                m.removeEdge(m.getSuccs().get(value ? 1 : 0));
                cut = true;
            }
        }
        if (cut) {
            // Only the blocks reached before the cut take part; those found unreachable then are
            // listed already.
            List<BasicBlock> blocks = new ArrayList<>();
            for (BasicBlock m : graph) {
                if (m.getDfsPreNum() != -1) {
                    blocks.add(m);
                }
            }
            BasicBlock.computeDominatorTree(blocks, fun.getObjectAttribute(BasicBlock.unreachableKey));
        }
    }

    private static Boolean constantOf(ResolvedType condition) {
        if (condition instanceof BooleanLiteral) {
            return ((BooleanLiteral) condition).booleanValue();
        }
        if (condition instanceof FieldAccessExpr) {
            FieldMeta field = ((FieldAccessExpr) condition).getField();
            // The field must also have a single target that is a BooleanConstant; otherwise the
            // method falls through to null.
            if (field != null && (field.hasModifier(Modifier.FINAL) || field.hasModifier(Modifier.CONST)) && field.getSingleTarget() instanceof BooleanConstant) {
                return ((BooleanConstant) field.getSingleTarget()).getValue();
            }
        }
        // Null means the condition is not a known constant, and the branch is left alone.
        return null;
    }
}
