/*
 * Models a conditional branch whose children sit in a fixed order: the condition first, then the
 * target block, then an optional alternate block. The getters read children by position and fall
 * back when the chain is short: a true literal stands in for a missing condition, and a new
 * CodeBlock stands in for a missing target. appendChild sends CodeBlocks to addBranch and other
 * AnnotatedNodes to setCondition, and the getters assume the condition was appended first.
 */
package cn.com.solbevel;

public class BranchNode extends LabeledCallableNode {

	public BranchNode(int lineNumber) {
		this();
	}

	public BranchNode() {
	}

	public BranchNode(LocationInfo scope) {
		super(scope);
	}

	private BranchNode(BranchNode copySource) {
		super(copySource);
	}

	/**
	 * Returns the second child; with no children at all it builds a new CodeBlock carrying this
	 * node's source info instead of returning null.
	 */
	public CodeBlock getTarget() {
		return (CodeBlock) (firstChild == null 
				? new CodeBlock(getSourceInfo()) : firstChild.nextSibling);
	}

	public void setTarget(CodeBlock target) {
		super.appendChild(target);
	}

	public CodeBlock getAlternate() {
		return firstChild != null && (firstChild.nextSibling != null) ?
				(CodeBlock) firstChild.nextSibling.nextSibling : null;
	}

	public void setAlternate(CodeBlock alternate) {
		super.appendChild(alternate);
	}

	@Override
	public AnnotatedNode getCallable() {
		return firstChild == null ? LiteralNode.createBoolean(true) : 
			(AnnotatedNode) firstChild;
	}

	public void setCondition(AnnotatedNode callable) {
		super.appendChild(callable);
	}

	@Override
	public void appendChild(SyntaxNode child) {
		if (child instanceof CodeBlock) {
			addBranch((CodeBlock) child);
		} else if (child instanceof AnnotatedNode) {
			addCondition((AnnotatedNode) child);
		} else {
			throw new RuntimeException("Invalid child node" + child.getClass().getName()
				+ " at: " + child.getSourceInfo());
		}
	}

	/**
	 * Both paths append at the end, so a block's position comes from append order alone;
	 * onChildAdded runs after every block but not after a condition.
	 */
	public void addBranch(CodeBlock block) {
		if (getTarget() == null) {
			setTarget(block);
		} else {
			setAlternate(block);
		}
		onChildAdded();
	}
	
	public void addCondition(AnnotatedNode callable) {
		setCondition(callable);
	}
	
	/** override for additional functionality */
	protected void onChildAdded() {
	}

	/**
	 * The count is derived from getAlternate: 3 when a third child exists, otherwise 2.
	 */
	@Override
	public int countChildren() {
		return getAlternate() == null ? 2 : 3;
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		BranchNode copy = new BranchNode(this);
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

	public boolean isFalseFlag() {
		String labelData = getLabel();
		if (labelData != null && labelData.startsWith("F~~")) {
			return true;
		} else {
			return false;
		}
	}
}
