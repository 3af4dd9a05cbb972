/*
 * Prints the matched node's expression into a scratch buffer, then wraps that text in the owning
 * pattern's declaration label.
 */
package cn.com.solbevel;

class DeclarationMatch extends ExprPart {
	final DeclarationPattern owner;

	DeclarationMatch(DeclarationPattern owner, ProgramNode node) {
		super(node);
		this.owner = owner;
	}

	@Override
	public void appendTo(StringBuilder out, boolean f) {
		StringBuilder expr = new StringBuilder();
		super.appendTo(expr, false);
		out.append(owner.formatDeclaration(expr.toString()));
	}
}
