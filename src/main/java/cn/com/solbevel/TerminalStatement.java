/*
 * Models a statement with no children whose only state is an EmptyDataNode holder. getInfo reaches
 * that holder through a public method named initialize, which is separate from the private
 * initializer in ProgramNode. Child access reports nothing, getChild always throws, and
 * replaceChild is unsupported. Copies keep the source location and serializable attributes.
 */
package cn.com.solbevel;

public class TerminalStatement extends Statement {
    /**
     * Set by initFields during the superclass constructor, or by setInfo after the no-arg
     * constructor.
     */
    protected EmptyDataNode info;

    public TerminalStatement() {
    }

    public void setInfo(EmptyDataNode info) {
        this.info = info;
    }

    public TerminalStatement(LocationInfo location) {
        super(location);
    }

    @Override
    protected void initFields() {
        this.info = new EmptyDataNode();
    }

    public void setIndent(int endColumn) {
        SourceLocation location = this.getInfo().getLocation();
        this.getInfo().setLocation(location.withColumnSpan(location.getColumn(), endColumn));
        this.notifyChanged();
    }

    public EmptyDataNode initialize() {
        return this.info;
    }

    public TerminalStatement duplicate() {
        // Passing this as the LocationInfo copies the source location.
        TerminalStatement statement = new TerminalStatement(this);
        this.copyAttributesTo(statement);
        return statement;
    }

    public ResolvedType getLinkedNode() {
        return null;
    }

    public boolean isTerminal() {
        return false;
    }

    public boolean isLastInBlock() {
        // Expects the statement to sit directly in a block. It counts as last only if it is that
        // block's final statement and the block sits directly under a FunDecl.
        Block enclosingBlock = this.getEnclosingBody();

        assert enclosingBlock == this.getParent();

        return enclosingBlock.getChild(enclosingBlock.getStatementCount() - 1) == this && enclosingBlock.getParent() instanceof FunDecl;
    }

    public boolean isSynthetic() {
        return false;
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        return -1;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public ProgramNode getChild(int index) {
        throw new IndexOutOfBoundsException(index + "");
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P parameter) {
        return nodeVisitor.visit(this, parameter);
    }

    @Override
    public AstAttributes getInfo() {
        return this.initialize();
    }

    @Override
    public Statement copyStatement() {
        return this.duplicate();
    }

    @Override
    public Object clone() {
        return this.duplicate();
    }

    @Override
    public ProgramNode copyNode() {
        return this.duplicate();
    }
}
