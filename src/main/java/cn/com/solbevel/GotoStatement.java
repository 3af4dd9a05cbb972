package cn.com.solbevel;

/**
 * Goto node carrying its own private label; it is a leaf and accepts no children.
 */
public class GotoStatement extends AbstractLabeledNode{

	/**
	 * The line number is not stored; this builds the same node as the no-argument constructor.
	 */
	public GotoStatement(int lineNumber) {
		this();
	}

	public GotoStatement() {
	}

	public GotoStatement(LocationInfo scope) {
		super(scope);
	}

	public GotoStatement(GotoStatement copySource) {
		super(copySource);
	}
	
	private static final String CLONE_TARGET_NAME = "CloneTarget";

	public static final String THROWING_CALL_PREFIX = "__throwingcall_";

	public static final String CAUGHT_LABEL = "__caught";

	/**
	 * Separate from the inherited getLabel(), which the superclass cannot see through this private
	 * field. It stays null until setLabel or copyLabelFrom runs; parseFlag calls methods on it
	 * directly, and isGenerated checks it first.
	 */
	private String label = null;
	
	/**
	 * Drops the first 8 characters of the label and matches a ThisReference named by the rest,
	 * with or without a "~t" prefix. For example, label "abcdefghfoo" matches "foo" or "~tfoo". A
	 * label shorter than 8 characters throws StringIndexOutOfBoundsException.
	 */
	@Deprecated
	private boolean matchesTarget(AnnotatedNode target) {
		if (target instanceof ThisReference) {
			String callableLabel = label.substring(8);
			String targetLabel = ((ThisReference) target).getSymbolName();
			if (targetLabel.equals("~t" + callableLabel) || targetLabel.equals(callableLabel)) {
				return true;
			}
		}
		return false;
	}
	
	@Deprecated
	public Boolean parseFlag() {
		if (label.startsWith("S~~")) {
			return true;
		} else if (label.startsWith("F~~")) {
			return false;
		}
		return null;
	}
	
	/**
	 * Returns the target block of a branch or function declaration whose
	 * callable matches this label, otherwise the given node.
	 */
	@Deprecated
	public AbstractLabeledNode unwrap(AbstractLabeledNode node) {
		if (node instanceof BranchNode) {
			BranchNode branch = (BranchNode) node;
			if (matchesTarget(branch.getCallable())) {
				return branch.getTarget();
			}
		}
		if (node instanceof FunctionDeclaration) {
			FunctionDeclaration functype = (FunctionDeclaration) node;
			if ( matchesTarget(functype.getCallable()) ) {
				return functype.getInfo();
			}
		}
		return node;
	}
	
	/**
	 * Returns the alternate block of a matching branch, or the node following
	 * a matching branch or function declaration; a no-op statement is
	 * appended when no following node exists.
	 */
	@Deprecated
	public AbstractLabeledNode resolve(AbstractLabeledNode node) {
		if (node instanceof BranchNode) {
			BranchNode branch = (BranchNode) node;
			if (matchesTarget(branch.getCallable()) ) {
				CodeBlock block = branch.getAlternate();
				// With no alternate block, this falls through to the node after the branch.
				return block != null ? block : nextSibling(node);
			}
		}
		if (node instanceof FunctionDeclaration) {
			FunctionDeclaration functype = (FunctionDeclaration) node;
			if ( matchesTarget(functype.getCallable()) ) {
				// function definition;
				return nextSibling(node);
			}
		}
		// A trailing NoOp whose grandparent is the matching function declaration continues after
		// that declaration.
		if (node instanceof NoOpStatement && node.nextSibling == null) {
			if (node.getDirectParent().getDirectParent() instanceof FunctionDeclaration) {
				FunctionDeclaration decl = (FunctionDeclaration) node.getDirectParent().getDirectParent();
				if ( matchesTarget(decl.getCallable()) ) {
					return nextSibling((AbstractLabeledNode) node.getDirectParent().getDirectParent());
				}
			}
		}
		return node;
	}
	
	@Deprecated
	private AbstractLabeledNode nextSibling(AbstractLabeledNode node) {
		SyntaxNode parent = node.getDirectParent();
		int index = parent.indexOfChild(node);
		if (index + 1 == parent.countChildren()) {
			parent.appendChild(new NoOpStatement());
		}
		return (AbstractLabeledNode) parent.getChild(index + 1);
	}


	public String getTargetLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Reads the source's inherited getLabel(), not its getTargetLabel().
	 */
	public void copyLabelFrom(AbstractLabeledNode copySource) {
		this.label = copySource.getLabel();
	}

	@Override
	public void appendChild(SyntaxNode child) {
		throw new SyntaxNodeException(this, "Children not allowed in goto");
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		// Copied here because the copy constructor passes through to the superclass, which cannot
		// reach the private label.
		GotoStatement copy = new GotoStatement(this);
		copy.label  = label;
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

	@Override
	public boolean isGenerated() {
		if (super.isGenerated() || label != null && (parseFlag() != null || label.startsWith("__L__"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the inherited label and is null-safe.
	 */
	public boolean isDefault() {
		String labelData = getLabel();
		if (labelData != null && labelData.startsWith("__default__")) {
			return true;
		} else {
			return false;
		}
	}
}
