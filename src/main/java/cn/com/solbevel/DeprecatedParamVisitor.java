/*
 * Collects the variable declarations reached through the containers of visited Binding2 nodes
 * whose type is marked java.lang.Deprecated and is not covered by a deprecated owner or parent. It
 * relies on its NonDeprecatedMethodRule owner for type lookup and annotation checks. A container
 * shared by several bindings is added once per binding.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DeprecatedParamVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<VariableDeclaration> found = new ArrayList<>();
	final NonDeprecatedMethodRule owner;

	public DeprecatedParamVisitor(NonDeprecatedMethodRule owner) {
		this.owner = owner;
	}

	public List<VariableDeclaration> getFound() {
		return this.found;
	}

	public boolean isDeprecated(VariableDeclaration element) {
		if (element == null) {
			return false;
		}
		String name = element.getName();
		// Names starting with ~t are skipped before any type lookup is done.
		if (name != null && name.startsWith("~t")) {
			return false;
		}
		TypeRef type = element.getType();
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
	public Object visit(Binding2 declaration, Object arg) {
		VariableDeclaration element = declaration.getContainer();
		if (this.isDeprecated(element)) {
			this.found.add(element);
		}
		super.accept(declaration, arg);
		return null;
	}
}
