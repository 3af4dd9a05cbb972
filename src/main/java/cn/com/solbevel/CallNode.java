/*
 * Represents a call as a statement whose parts live in an InvocationData record: a required target
 * Block, a list of TryCatch arguments and an optional tail Block. Child positions follow a fixed
 * order: the target at 0, the arguments at 1 through n and the tail at n+1. getChildCount,
 * indexOfChild, getChild and replaceChild all depend on that order. Each setter clears the parent
 * of the part it replaces, attaches the new part and then calls notifyChanged. copyStatement,
 * clone and copyNode all go through duplicate.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

public class CallNode extends Statement {

    private InvocationData callData;

    public CallNode() {
    }

    public void setCallData(InvocationData callData) {
        this.callData=callData;
    }
    /**
     * Needs callData to exist already when super(location) returns, because only initFields and
     * setCallData assign it. The constructor then gives the node a fresh, empty argument list.
     */
    public CallNode(LocationInfo location) {
        super(location);
        callData.setArguments(Lists.newArrayList());
    }
    protected void initFields() {
        this.callData = new InvocationData();
    }

    public InvocationData data() {
        return this.callData;
    }

    /**
     * Builds the copy through the LocationInfo constructor, which gives it its own empty argument
     * list. It then fills the copy with the initialize() results of the target, of each argument
     * and of the tail if there is one. A node without a target throws NullPointerException here.
     */
    public CallNode duplicate() {
        CallNode copy = new CallNode(this);
        copy.setCallTarget(this.getCallTarget().initialize());

        for(TryCatch argument : this.getCallArguments()) {
            copy.addArgument(argument.initialize());
        }

        if (this.getCallTail() != null) {
            copy.setCallTail(this.getCallTail().initialize());
        }

        this.copyAttributesTo(copy);
        return copy;
    }

    /**
     * Unlike getCallTail, a missing target is an error rather than a null result.
     */
    public Block getCallTarget() {
        Block target = callData.getTarget();
        if (target == null) {
            throw new NullPointerException();
        } else {
            return target;
        }
    }

    public List<TryCatch> getCallArguments() {
        return callData.getArguments();
    }

    public Block getCallTail() {
        return callData.getTail();
    }

    public boolean hasCallTail() {
        return this.getCallTail() != null;
    }

    /**
     * The block must be non-null, because its parent is set right after it is stored.
     */
    public void setCallTarget(Block block) {
        Block current = callData.getTarget();
        if (current != null) {
            current.setParent(null);
        }

        callData.setTarget(block);
        block.setParent(this);
        this.notifyChanged();
    }

    /**
     * A null node is skipped, but notifyChanged still runs.
     */
    public void addArgument(TryCatch node) {
        if (node != null) {
            this.getCallArguments().add(node);
            node.setParent(this);
        }

        this.notifyChanged();
    }

    public void setCallTail(Block block) {
        if (this.getCallTail() != null) {
            this.getCallTail().setParent(null);
        }

        callData.setTail(block);
        block.setParent(this);
        this.notifyChanged();
    }

    /**
     * The 1 counts the target. Example: two arguments and a tail give 2 + 1 + 1 = 4 children.
     */
    public int getChildCount() {
        int count = this.getCallArguments().size() + 1;
        if (this.getCallTail() != null) {
            ++count;
        }

        return count;
    }

    /**
     * The target is checked first, through getCallTarget, so this throws when no target is set.
     * Arguments map to positions i + 1.
     */
    public int indexOfChild(ProgramNode node) {
        if (node == this.getCallTarget()) {
            return 0;
        } else {
            List<TryCatch> arguments = this.getCallArguments();
            if (node == this.getCallTail()) {
                return arguments.size() + 1;
            } else {
                for(int i = 0; i < arguments.size(); ++i) {
                    if (node == arguments.get(i)) {
                        return i + 1;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Any index past the arguments returns the tail, which is null when there is none. Example:
     * with two arguments, index 2 gives the second argument and index 3 gives the tail.
     */
    public ProgramNode getChild(int index) {
        if (index == 0) {
            return this.getCallTarget();
        } else {
            List<TryCatch> arguments = this.getCallArguments();
            if (index > arguments.size()) {
                return this.getCallTail();
            } else {
                return arguments.get(index - 1);
            }
        }
    }

    /**
     * The target and the tail are replaced only by a Block. Any TryCatch replaces a matching
     * argument in the same position. notifyChanged runs even when nothing matched.
     */
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        if (oldChild == this.getCallTarget() && newChild instanceof Block) {
            this.setCallTarget((Block)newChild);
        } else if (oldChild == this.getCallTail() && newChild instanceof Block) {
            this.setCallTail((Block)newChild);
        } else if (newChild instanceof TryCatch) {
            List<TryCatch> arguments = this.getCallArguments();
            int index = arguments.indexOf(oldChild);
            if (index != -1) {
                oldChild.setParent(null);
                arguments.set(index, (TryCatch)newChild);
                newChild.setParent(this);
            }
        }

        this.notifyChanged();
    }

    /**
     * Detaches every argument, then installs a new list instead of emptying the old one.
     */
    public void clearArguments() {
        for(TryCatch argument : this.getCallArguments()) {
            argument.setParent(null);
        }

        callData.setArguments(Lists.<TryCatch>newArrayList());
        this.notifyChanged();
    }

    public AstAttributes getInfo() {
        return this.data();
    }

    @Override
    public Statement copyStatement() {
        return duplicate();
    }

    public Object clone() {
        return this.duplicate();
    }

    public ProgramNode copyNode() {
        return this.duplicate();
    }

}
