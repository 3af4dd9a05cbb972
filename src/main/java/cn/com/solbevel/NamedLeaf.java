/*
 * Leaf syntax node holding one string value, exposed as its symbol name; appendChild always
 * throws, so it takes no children that way. cloneNode copies the value but not the resolved
 * methods, so a copy reports isResolved as false.
 */
package cn.com.solbevel;

/**
 * 保存语法片段中提取出的值
 */
public class NamedLeaf extends AnnotatedNode implements Named {
	private String value;
	private transient MethodInfo[] resolved;

	public NamedLeaf(int i) {
		this();
	}

	public NamedLeaf() {
	}

	public NamedLeaf(LocationInfo parent) {
		super(parent);
	}

	protected NamedLeaf(NamedLeaf other) {
		super(other);
	}

	@Override
	public String getSymbolName() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * True once any resolved method array is attached, even an empty one.
	 */
	public boolean isResolved() {
		return resolved != null;
	}

	@Override
	public void appendChild(SyntaxNode child) {
		throw new RuntimeException("Invalid child node" + child.getClass().getName());
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode newParent) {
		NamedLeaf copy = new NamedLeaf(this);
		copy.value = this.value;

		this.copyFieldsTo(newParent, copy);

		return copy;
	}

	@Override
	protected void cloneChildren(SyntaxNode newParent) {
		cloneAllChildren(newParent);
	}

	@Override
	public Object accept(SyntaxNodeVisitor v, Object arg) {
		return v.visit(this, arg);
	}
}
