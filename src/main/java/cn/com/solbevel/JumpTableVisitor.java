/*
 * Scans a method once, when the walker is constructed, and records each assignment whose value is
 * a FunctionCall and that is followed by a qualifying branch. The walker uses isMatched to skip
 * such an assignment at its own position and getMatch to add it on that branch's false side
 * instead.
 */
package cn.com.solbevel;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs an assignment of a FunctionCall with the C++ exception-check branch found by descending
 * first children from body.getNextChild(stmt).
 */
class JumpTableVisitor extends DefaultNodeVisitor<Void, Void> {
    private final Set<Assignment> matchedStmts = new VisitedSet<>();
    /**
     * Keyed by identity, so distinct branch nodes that are equal still get separate entries.
     */
    private final Map<PairNode, Assignment> tableByBranch = new IdentityHashMap<>();

    public boolean isMatched(@NotNull Assignment stmt) {
        return matchedStmts.contains(stmt);
    }

    @Nullable
    public Assignment getMatch(@NotNull PairNode expr) {
        return tableByBranch.get(expr);
    }

    @Override
    public Void visit(Assignment stmt, Void _ignored) {
        if (stmt.getValue() instanceof FunctionCall) {
            PairNode match = findBranchTarget(stmt);
            if (match != null) {
                matchedStmts.add(stmt);
                tableByBranch.put(match, stmt);
            }
        }
        return super.visit(stmt, _ignored);
    }

    @Nullable
    private PairNode findBranchTarget(Assignment stmt) {
        Block body = stmt.getEnclosingBody();
        ProgramNode child = body.getNextChild(stmt);
        // Descends through nested blocks by their first statement; an empty block along the way
        // ends the search with no match.
        while (child instanceof Block) {
            Block block = (Block) child;
            if (block.getStatementCount() <= 0)
                return null;
            child = block.getChild(0);
        }
        if (child instanceof PairNode) {
            PairNode branch = (PairNode) child;
            return branch.isCppExceptionCheck() ? branch : null;
        }
        return null;
    }
}
