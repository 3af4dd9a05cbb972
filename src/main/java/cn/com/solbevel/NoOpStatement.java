/*
 * Labeled statement that does nothing and holds no children: appendChild always throws
 * SyntaxNodeException. Copies are made through the copy constructor and passed to copyFieldsTo.
 */
package cn.com.solbevel;

public class NoOpStatement extends AbstractLabeledNode {

	/**
	 * The line number is not stored; it delegates to the no-argument constructor.
	 */
	public NoOpStatement(int lineNumber) {
		this();
	}

	public NoOpStatement() {
	}

	public NoOpStatement(LocationInfo scope) {
		super(scope);
	}

	public NoOpStatement(NoOpStatement copySource) {
		super(copySource);
	}

	@Override
	public void appendChild(SyntaxNode child) {
		throw new SyntaxNodeException(this, "Children not allowed in NoOp");
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		NoOpStatement copy = new NoOpStatement(this);
		copyFieldsTo(clone, copy);
		return copy;
	}

	@Override
	protected void cloneChildren(SyntaxNode clone) {
		cloneAllChildren(clone);
	}

	@Override
	public Object accept(SyntaxNodeVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
