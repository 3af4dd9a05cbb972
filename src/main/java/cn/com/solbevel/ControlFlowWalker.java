/*
 * Walks a function's basic blocks for FunctionControlFlowAnalyzer and feeds each statement into a
 * StateSet worklist as scopes, branches and conditional splits. The constructor precomputes alias
 * liveness and pairs call assignments with the branches that follow them. setInitialState must
 * supply the worklist before any block is entered. A conditional records a pending SplitStateMerge
 * that createStateMap hands out at the end of the block; otherwise the single worklist moves to
 * the block's one successor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ControlFlowWalker extends StateTracker {
    private final FunctionControlFlowAnalyzer owner;
    private final AliasLivenessAnalysis liveness;
    private final JumpTableVisitor jumpTables;

    /**
     * Set by setInitialState; each visit method writes into it.
     */
    private StateSet worklist;
    private BasicBlock currentBlock;

    /**
     * Set by startBranch and cleared by createStateMap; the assert in startBranch allows at most
     * one split per block.
     */
    private SplitStateMerge pendingSplit = null;

    public ControlFlowWalker(FunctionControlFlowAnalyzer owner, FunDecl method) {
        this.owner = owner;
        liveness = new AliasLivenessAnalysis(method);
        jumpTables = new JumpTableVisitor();
        jumpTables.accept(method, null);
    }

    @Override
    public void enterBlock(BasicBlock block) {
        owner.checkTimeLimit();
        this.currentBlock = block;
        worklist.enterBlock(block);
    }

    @Override
    public void exitBlock(BasicBlock block) {
        // For a block with an exit type, every region from the block's own region outward,
        // stopping before its exit region, closes its variables, and the liveness cleanup below is
        // skipped.
        if (block.hasExitType()) {
            for (Block region = block.getRegion(); region != block.getExitRegion(); region = region.getEnclosingBody()) {
                addBlockInstructions(region, block);
            }
            return;
        }
        // Declarations behind FieldDescriptor locations live at the block's entry; these are kept
        // open below.
        Set<VariableDeclaration> liveDecls = new HashSet<VariableDeclaration>();
        for (Location loc : liveness.getIn(block)) {
            if (loc instanceof FieldDescriptor) {
                liveDecls.add(((FieldDescriptor) loc).declaration);
            }
        }
        // A reported variable gets a branch only when ExpressionNames treats its name as
        // temporary, it is not static and it is not in the live set.
        for (VariableDeclaration var : worklist.collectIssues()) {
            if (!ExpressionNames.isTempName(var.getName())
                    || var.containsModifiers(Modifier.STATIC)
                    || liveDecls.contains(var))
                continue;
            worklist.processScope(Branch.create(var, block));
        }
    }

    @Override
    public Void visit(Assignment stmt, Void ktr) {
        ResolvedType value = stmt.getValue();   // evaluate the rhs first
        // The value becomes a scope before the assignment. An assignment paired by jumpTables is
        // left out here and added later on the false side of its branch in visit(PairNode).
        worklist.processScope(new NormalScope(value));
        if (!jumpTables.isMatched(stmt)) {
            worklist.processScope(new NormalScope(stmt));
        }
        return null;
    }

    private boolean isTrivial(Binding2 call) {
        return call.getContainer().isSynthetic();
    }

    @Override
    public Void visit(Binding2 call, Void _ignored) {
        if (!isTrivial(call)) {
            worklist.processScope(new NormalScope(call));
        }
        return null;
    }

    @Override
    public Void visit(Block code, Void _ignored) {
        assert false;
        return null;
    }

    @Override
    public Void visit(SingleChildBlock stmt, Void _ignored) {
        worklist.processScope(new NormalScope(stmt));
        if (Checks.allSatisfy(stmt.getChild())) {
            worklist.processScope(Branch.ofEnd(stmt));
        }
        return null;
    }

    @Override
    public Void visit(LabelNode stmt, Void _ignored) {
        worklist.processScope(new NormalScope(stmt));
        return null;
    }

    @Override
    public Void visit(TerminalStatement stmt, Void _ignored) {
        worklist.processScope(new NormalScope(stmt));
        worklist.processScope(Branch.ofReturn(stmt));
        if (owner.isTracing()) {
            worklist.transformTo(owner.getFunction(), stmt);
        }
        return null;
    }

    private void startBranch(BinaryExpr cond) {
        assert pendingSplit == null;
        // The split starts from the current worklist, and each side is then tagged with the
        // condition's truth value.
        pendingSplit = new SplitStateMerge(cond, worklist);
        pendingSplit.getTrueStates().processScope(new ConditionalBranch(cond, true));
        pendingSplit.getFalseStates().processScope(new ConditionalBranch(cond, false));
    }

    @Override
    public Void visit(PairNode branch, Void _ignored) {
        startBranch(branch);
        Assignment match = jumpTables.getMatch(branch);
        if (match != null) {
            pendingSplit.getFalseStates().processScope(new NormalScope(match));
        }
        return null;
    }

    @Override
    public Void visit(Link link, Void _ignored) {
        startBranch(link);
        return null;
    }


    @Override
    public void setInitialState(State state) {
        this.worklist = ((StateSet) state);
    }

    @Override
    public Resolver createStateMap() {
        // A pending branch split is handed over once and then cleared.
        if (this.pendingSplit != null) {
            SplitStateMerge r = this.pendingSplit;
            pendingSplit = null;
            r.relinkTargets();
            return r;
        }
        // With no pending split, a block may have no successor or exactly one; in the second case
        // the worklist is relocated to successor index 0.
        if (!currentBlock.getSuccs().isEmpty()) {
            assert currentBlock.getSuccs().size() == 1;
            worklist.relocate(currentBlock, 0);
        }
        return new SingleStateMap(worklist, "ControlFlow");
    }

    private void addBlockInstructions(Block var, BasicBlock block) {
        List<VariableDeclaration> variables = new ArrayList<>();
        for (Iterator<VariableDeclaration> decl = var.getVariables(); decl.hasNext(); ) {
            variables.add(decl.next());
        }
        // Places variables with priority before those without, then sorts by ascending index,
        // which the asserts require to be set.
        Collections.sort(variables, (li1, li2) -> {
            if (li1.hasPriority() != li2.hasPriority()) {
                return li1.hasPriority() ? -1 : 1;
            }
            assert li1.getIndex() != -1 : li1.getName();
            assert li2.getIndex() != -1 : li2.getName();
            return li1.getIndex() < li2.getIndex() ? -1 : 1;
        });
        for (VariableDeclaration li : variables) {
            if (!li.containsModifiers(Modifier.STATIC)) {
                worklist.processScope(Branch.create(li, block));
            }
        }
    }
}
