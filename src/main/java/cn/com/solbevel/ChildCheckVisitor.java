/*
 * Records whether any BlockNode it visits has a first child; the flag only ever goes from true to
 * false.
 */
package cn.com.solbevel;

/** returns false if there are child nodes */
class ChildCheckVisitor extends DefaultSyntaxNodeVisitor<Object, Object> {
	
	boolean noChildren = true;
	
	final ElementDeclNode owner;
	
	ChildCheckVisitor(ElementDeclNode owner) {
		this.owner = owner;
	}

	@Override
	public Object visit(BlockNode node, Object data) {
		if (node.getFirstChild() != null) {
			noChildren = false;
		}
		return null;
	}
}
