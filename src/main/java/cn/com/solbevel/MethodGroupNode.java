/*
 * Syntax node for a method group: a base expression kept both as a field and as a child, a target
 * type kept only as a field, a label and a function set. appendChild is overridden to throw, so
 * children enter only through setBase. Cloning clones base and target under the new parent and
 * shares the signature.
 */
package cn.com.solbevel;

public class MethodGroupNode extends AnnotatedNode {
	private AnnotatedNode base;
	private TypeNode target;
	private String label;
	private FunctionSet signature;

	public MethodGroupNode() {
	}

	public MethodGroupNode(LocationInfo parent) {
		super(parent);
	}

	protected MethodGroupNode(MethodGroupNode other) {
		super(other);
	}

	public void setSignature(FunctionSet signature) {
		this.signature = signature;
	}

	public FunctionSet getSignature() {
		return signature;
	}

	public void setBase(AnnotatedNode base) {
		this.base = base;
		// Goes through the parent class's appendChild, since this class refuses children; each
		// call adds another child.
		super.appendChild(base);
	}

	public AnnotatedNode getBase() {
		return base;
	}

	public void setTarget(TypeNode target) {
		// The target is stored only as a field and is never added as a child.
		this.target = target;
	}

	public TypeNode getTarget() {
		return target;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public <P, R> R accept(SyntaxNodeVisitor<P, R> v, P arg) {
		return v.visit(this, arg);
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode newParent) {
		MethodGroupNode copy = new MethodGroupNode(this);
		// The copy's base goes through setBase, which also appends it as a child of the copy.
		if (base != null)
			copy.setBase((AnnotatedNode) base.cloneNode(newParent));
		if (target != null)
			copy.setTarget((TypeNode) target.cloneNode(newParent));
		copy.setLabel(label);
		// The signature object is shared with the copy, not cloned.
		copy.setSignature(signature);
		copyFieldsTo(newParent, copy);
		return copy;
	}

	@Override
	protected void cloneChildren(SyntaxNode newParent) {
		if (base != null)
			base.cloneChildren(newParent);
		if (target != null)
			target.cloneChildren(newParent);
		// The base's and the target's children are cloned first, then the node's own children.
		cloneAllChildren(newParent);
	}
	
	@Override
	public void appendChild(SyntaxNode child)
	{
		throw new UnsupportedOperationException("Cannot add children");
	}
}
