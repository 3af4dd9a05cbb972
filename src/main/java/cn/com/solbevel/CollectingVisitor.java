/*
 * Gathers the first child of each BlockNode it visits into the caller's collection and skips
 * blocks with no children; the caller owns the collection and reads it afterwards.
 */
package cn.com.solbevel;

import java.util.Collection;

/** collects the first child of every visited block node */
class CollectingVisitor extends DefaultSyntaxNodeVisitor<Object, Object> {
	
	final ElementDeclNode owner;
	private final Collection collected;
	
	CollectingVisitor(ElementDeclNode owner, Collection collected) {
		this.owner = owner;
		this.collected = collected;
	}

	@Override
	public Object visit(BlockNode node, Object data) {
		if (node.getFirstChild() != null) {
			collected.add(node.getFirstChild());
		}
		return null;
	}
}
