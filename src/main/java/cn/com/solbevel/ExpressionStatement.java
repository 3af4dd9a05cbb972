/*
 * Statement node that wraps a single expression as its first child. Only AnnotatedNode children
 * are accepted; anything else throws with the child's class and source location.
 */
package cn.com.solbevel;

public class ExpressionStatement extends SyntaxNode {

	public ExpressionStatement(int lineNumber) {
		this();
	}

	public ExpressionStatement() {
	}

	public ExpressionStatement(LocationInfo scope) {
		super(scope);
	}
	
	/**
	 * Takes its source location from the wrapped expression.
	 */
	public ExpressionStatement(AnnotatedNode expression) {
		super(expression.getSourceInfo());
		setExpression(expression);
	}

	protected ExpressionStatement(ExpressionStatement copySource) {
		super(copySource);
	}

	public AnnotatedNode getExpression() {
		return (AnnotatedNode) firstChild;
	}

	/**
	 * Replaces rather than adds: the existing first child is removed before the new one is
	 * appended. addExpression and appendChild only append, so getExpression keeps returning the
	 * earliest child.
	 */
	public void setExpression(AnnotatedNode callable) {
		if (firstChild != null) {
			removeChild(firstChild);
		}
		super.appendChild(callable);
	}

	@Override
	public void appendChild(SyntaxNode child) {
		if (child instanceof AnnotatedNode) {
			addExpression((AnnotatedNode) child);
		} else {
			throw new RuntimeException("Invalid child node" + child.getClass().getName()
				+ " at: " + child.getSourceInfo());
		}
	}
	
	public void addExpression(AnnotatedNode expr) {
		super.appendChild(expr);
	}
	

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		ExpressionStatement copy = new ExpressionStatement(this);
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
