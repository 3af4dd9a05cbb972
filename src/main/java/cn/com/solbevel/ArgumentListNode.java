/*
 * Holds a call's argument types as an ordered chain of TypeNode children. Both appendChild and
 * addArgument add only TypeNode children, so getArguments can cast every child it walks. Copies
 * are made through the copy constructor and then passed to copyFieldsTo.
 */
package cn.com.solbevel;

public class ArgumentListNode extends SyntaxNode {
	
	public ArgumentListNode(int lineNumber) {
		this();
	}

	public ArgumentListNode() {
	}

	public ArgumentListNode(LocationInfo scope) {
		super(scope);
	}

	protected ArgumentListNode(ArgumentListNode copySource) {
		super(copySource);
	}
	

	/**
	 * Sizes the array from countChildren and fills it in sibling order, so arguments come back in
	 * the order they were appended.
	 */
	public TypeNode[] getArguments() {
		TypeNode[] args = new TypeNode[countChildren()];

		int index = 0;
		for (SyntaxNode child = firstChild; child != null; child = child.nextSibling) {
			args [index++] = (TypeNode) child;
		}

		return args;
	}

	@Override
	public void appendChild(SyntaxNode child) {
		if (child instanceof TypeNode) {
			addArgument((TypeNode) child);
		} else {
			throw new RuntimeException
				("Invalid child node" + child.getClass().getName());
		}
	}

	public void addArgument(TypeNode argument) {
		super.appendChild(argument);
	}
	
	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		ArgumentListNode copy = new ArgumentListNode(this);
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
