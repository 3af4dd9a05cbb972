/*
 * Inserts jumps from calls and wrapper nodes to catch blocks, writing each jump into the caller's
 * output map keyed by enclosing statement. Each try block pushes a map of caught type to catch
 * block onto scopeStack and itself onto methodStack, both popped on exit. A call first searches
 * those maps innermost-first against the callee's extra parameter types, then falls back to the
 * innermost try's catch blocks.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import cn.com.solbevel.util.CompareUtils;

class CatchJumpInserter extends DefaultNodeVisitor<Void, Void> {

    /**
     * One map per enclosing try block, innermost on top; it always has the same depth as
     * methodStack because both are pushed and popped together.
     */
    private final Stack<Map<TypeRef, Block>> scopeStack = new Stack<Map<TypeRef, Block>>();
    private Stack<Block> methodStack = new Stack<Block>();
    /**
     * Try blocks that already received a jump from a call. The set is never cleared, so once one
     * call in a try block is handled, later calls there get only type-matched jumps and no
     * fallback.
     */
    private Set<Block> handledMethods = new HashSet<Block>();

    /**
     * Next value compared against the exception variable; each C++ style jump takes the next
     * number, starting at 0.
     */
    long jumpCounter = 0;
    private final Map outputMap;


    CatchJumpInserter(Map map) {
        outputMap = map;
    }


    @Override
    public Void visit(Block block, Void data) {
        if (!block.isTry())
            return super.visit(block, data);

        Map<TypeRef, Block> map = new HashMap<TypeRef, Block>();
        // Child 0 is skipped, and among later children only Blocks marked as catch are mapped. Two
        // catch blocks with the same caught type leave only the later one in the map.
        for (int i = 1; i < block.getChildCount(); i++) {
            ProgramNode node = block.getChild(i);
            if (!(node instanceof Block))
                continue;
            Block catchBlock = (Block) node;
            if (!catchBlock.isCatch())
                continue;
            map.put(catchBlock.getCaughtType(), catchBlock);
        }
        scopeStack.push(map);
        methodStack.push(block);
        // The finally keeps both stacks balanced even when visiting the try body throws.
        try {
            return super.visit(block, data);
        } finally {
            methodStack.pop();
            scopeStack.pop();
        }
    }


    @Override
    public Void visit(FunctionCall call, Void data) {
        FunctionDescriptor info = call.resolveFunction();
        // Unresolved calls and IntTypeSymbol descriptors get no jump, but their children are still
        // visited.
        if (null == info || info instanceof IntTypeSymbol)
            return super.visit(call, null);

        /// find implicit and correct catch block.
        Block methodBlock = methodStack.empty() ? null : methodStack.peek();

        TypeRef[] extraParamTypes = info.getExtraParamTypes();
        if (extraParamTypes != null) {
            /// 1. which types exceptions expected,
            outer2:
            for (int s = scopeStack.size() - 1; s >= 0; s--) {
                Map<TypeRef, Block> types = scopeStack.get(s);
                for (TypeRef type : extraParamTypes) {
                    for (TypeRef blockType : types.keySet()) {
                        if (ExpressionNames.isAssignable(type, blockType)) {
                            addCatchJump(call, types.get(blockType), true);
                            // The labelled break ends the search at the first scope, parameter
                            // type and catch type that match, so each call adds at most one typed
                            // jump.
                            handledMethods.add(methodBlock);
                            break outer2;
                        }
                    }
                }
            }
        }
        /// 2. fallback: appending *catch jump* to the *nearest* available catch block.
        if (methodBlock != null && !handledMethods.contains(methodBlock)) {
            // The fallback takes the first entry from the HashMap iterator, so with several catch
            // blocks the choice follows hash order. A try block with no catch children gets no
            // fallback jump.
            Map<TypeRef, Block> nearestCatchBlocks = scopeStack.peek();
            if (!nearestCatchBlocks.isEmpty()) {
                addCatchJump(call, nearestCatchBlocks.entrySet().iterator().next().getValue(), true);
                handledMethods.add(methodBlock);
            }
        }

        return super.visit(call, null);
    }


    @Override
    public Void visit(WrapperNode node, Void data) {
        // Returns without calling super, so this visitor never descends into a wrapper node's
        // children.
        if (node.getWrappedNode() == null)
            return null;

        /// find implicit and correct catch block.
        TypeRef type = node.getResolvedType();
        if (type == null)
            return null;
        // This uses the same innermost-first search, but adds a plain label jump with no counter
        // check.
        for (int s = scopeStack.size() - 1; s >= 0; s--)
            for (TypeRef blockType : scopeStack.get(s).keySet())
                if (ExpressionNames.isAssignable(type, blockType)) {
                    addCatchJump(node, scopeStack.get(s).get(blockType), false);
                    return null;
                }

        return null;
    }


    private void addCatchJump(ProgramNode node, Block catchBlock, boolean cppException) {
        ProjectLogger.severe(
                "** adding catch jump to: " + catchBlock.getLabel() + " for: " + node
        );

        if (cppException) {
            // Builds a PairNode whose first part compares the module's exception variable with
            // this jump's number and whose second part is a block holding a label naming the catch
            // block; the first jump uses 0, the second 1.
            VariableDeclaration cppExceptionVar = (VariableDeclaration) CompareUtils.requireNonNull(
                    node.getEnclosingModule().findKind("~t~cplusplus~exception"));
            VarNode var = new VarNode(cppExceptionVar);

            LongLiteral number = LiteralExpression.ofLong(node, jumpCounter++);

            OperatorExpression eq = new OperatorExpression(node, Operator.EQUAL);
            eq.setOperand(var);
            eq.setAlternate(number);

            LabelNode labelNode = new LabelNode(node);
            labelNode.setLabelName(catchBlock.getLabel());
            Block block = new Block(node);
            block.addChild(labelNode);

            PairNode stmt = new PairNode(node);
            stmt.setFirst(eq);
            stmt.setSecond(block);
            stmt.attachToParent(node.getEnclosingBody());
            assert stmt.isCppExceptionCheck();
            // Output is keyed by the enclosing statement, so a second jump for the same statement
            // replaces the first entry.
            outputMap.put(node.getEnclosingStatement(), stmt);
        } else {
            LabelNode labelNode = new LabelNode(node);
            labelNode.setLabelName(catchBlock.getLabel());
            outputMap.put(node.getEnclosingStatement(), labelNode);
        }
    }


}
