/*
 * Builds a SyntaxNode tree with a stack. Each begin method pushes a new node, and the matching end
 * method pops it and appends it as a child of the node now on top. The first node ever pushed
 * becomes the root. Calls must nest in strict begin/end order, because each end pops whatever is
 * on top. addStatement and addStatements need a CodeBlock on top of the stack.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.SourceFileBase;

import java.util.LinkedList;

public class TreeBuilder
{
    /**
     * Set only by the first push and never reset, so later top-level nodes do not replace it.
     */
    protected SyntaxNode root = null;
    /**
     * The last element is the innermost open node, and index 0 is the outermost.
     */
    protected LinkedList<SyntaxNode> stack = new LinkedList<SyntaxNode>();

    public SyntaxNode peek() {
        if (stack.isEmpty()) {
            return null;
        }
        return stack.getLast();
    }

    public int size() {
        return stack.size();
    }

    /**
     * Indexes from the bottom, so get(0) is the outermost open node. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public SyntaxNode get(int id) {
        return stack.get(id);
    }

    public SyntaxNode getRoot() {
        return root;
    }

    private void push(final SyntaxNode member) {
        if (this.root == null) {
            this.root = member;
        }
        this.stack.addLast(member);
    }

    private void pop() {
        // Throws NoSuchElementException if an end call comes with nothing left open.
        final SyntaxNode member = this.stack.removeLast();
        if (member instanceof MethodDeclaration) {
            final CodeBlock block = ((MethodDeclaration)member).getBody();
            // empty anonymous PL/SQL blocks are not attached to their parent
            if (block != null && block.countChildren() == 0 && ((MethodDeclaration)member).getName().startsWith("_plsql_block")) {
                return;
            }
        }
        // When the outermost node is popped there is no parent to attach to. It stays reachable
        // only if it is the root.
        if (!this.stack.isEmpty()) {
            this.stack.getLast().appendChild(member);
        }
    }

    public void beginSource(final Language2 lang, final SourceFileBase name, final SourceLocation loc) {
        this.push(new SyntaxCompilationUnit(loc, lang, name));
    }

    public void endSource() {
        this.pop();
    }

    public void beginHeader(final SourceLocation loc) {
        this.push(new SourceClass(loc));
    }

    public void endHeader() {
        this.pop();
    }

    public void beginRoutine(final SourceLocation loc) {
        this.push(new MethodDeclaration(loc));
    }

    public void endRoutine() {
        this.pop();
    }

    /**
     * Drops the top node without attaching it, so its whole subtree leaves the tree. This throws
     * if the stack is empty.
     */
    public void discard() {
        this.stack.removeLast();
    }

    /**
     * The block is returned so the caller can add to it before endBlock attaches it.
     */
    public CodeBlock beginBlock(final SourceLocation loc) {
        final CodeBlock found = new CodeBlock(loc);
        this.push(found);
        return found;
    }

    public void endBlock() {
        this.pop();
    }

    public void beginStatement(final SourceLocation loc) {
        this.push(new FunctionDeclaration(loc));
    }

    public void endStatement() {
        this.pop();
    }

    public void beginExpression(final SourceLocation loc) {
        this.push(new BranchNode(loc));
    }

    public void endExpression() {
        this.pop();
    }

    public void addStatements(final CursorNodeList statements) {
        // The cast throws ClassCastException unless the innermost open node is a CodeBlock.
        final CodeBlock block = (CodeBlock)this.stack.getLast();
        final AbstractLabeledNode[] arr = statements.toArray();
        // Adds the statements in array order, one addStatement call each.
        for (int i = 0; i < arr.length; ++i) {
            this.addStatement(arr[i]);
        }
    }

    public void addStatement(final AbstractLabeledNode node) {
        ((CodeBlock)this.stack.getLast()).addChild(node);
    }

    /**
     * Like discard, but it returns the removed node and gives null on an empty stack instead of
     * throwing.
     */
    public SyntaxNode removeNode() {
        if (this.stack.isEmpty()) {
            return null;
        }
        SyntaxNode node = this.stack.removeLast();
        return node;
    }

    /**
     * Opens an existing node. It must be closed by one of the end methods to be attached to its
     * parent.
     */
    public void addNode(SyntaxNode node) {
        this.push(node);
    }
}
