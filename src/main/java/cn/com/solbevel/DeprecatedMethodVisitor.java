/*
 * Reports function declarations whose formula type, taken from the name node, or the type of one
 * of their nested declarations resolves to a type marked java.lang.Deprecated. A type counts only
 * when it is not inside a deprecated owner and has no deprecated parent. Each visit adds a
 * function at most once, and its body is walked afterwards in every case except a missing name
 * node.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DeprecatedMethodVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<FunDecl> found = new ArrayList<>();
	final DeprecatedMethodRule owner;

	public DeprecatedMethodVisitor(DeprecatedMethodRule owner) {
		this.owner = owner;
	}

	public List<FunDecl> getFound() {
		return this.found;
	}

	public boolean isDeprecated(TypeRef type) {
		if (type == null) {
			return false;
		}
		TypeMeta typeClass = this.owner.getTypeMeta(type);
		if (typeClass == null) {
			return false;
		}

		if (!this.owner.isInDeprecatedOwner(typeClass) && !this.owner.hasDeprecatedParent(typeClass)) {
			return this.owner.hasAnnotation(typeClass, "java.lang.Deprecated");
		}
		return false;
	}

	@Override
	public Object visit(FunDecl function, Object arg) {
		if (function == null) {
			return null;
		}
		// A function with no name node is neither checked nor walked, so anything nested in it is
		// skipped.
		CompositeNode nameNode = function.getNameNode();
		if (nameNode == null) {
			return null;
		}
		TypeRef formula = nameNode.getFormula();
		if (this.isDeprecated(formula)) {
			this.found.add(function);
			super.accept(function, arg);
			return null;
		}
		List declarations = function.getNestedDecls();
		if (declarations != null && !declarations.isEmpty()) {
			// the first nested declaration is skipped
			for (int index = 1; index < declarations.size(); ++index) {
				VariableDeclaration declaration = (VariableDeclaration) declarations.get(index);
				if (this.isDeprecated(declaration.getType())) {
					this.found.add(function);
					break;
				}
			}
		}
		super.accept(function, arg);
		return null;
	}
}
