/*
 * Reports variable declarations of type System.Web.HttpPostedFileBase inside functions whose
 * return type implements System.Web.Mvc.ActionResult and whose owner implements
 * System.Web.Mvc.Controller. The function checked is the default function of the declaration's
 * root.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class HttpPostedFileVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<VariableDeclaration> found = new ArrayList<>();
	final HttpPostedFileRule owner;

	HttpPostedFileVisitor(HttpPostedFileRule owner) {
		this.owner = owner;
	}

	public List<VariableDeclaration> getFound() {
		return this.found;
	}

	@Override
	public Object visit(VariableDeclaration element, Object arg) {
		this.collectUploads(element);
		// Recording happens before super.visit, so a declaration is added before anything nested
		// in it is walked.
		super.visit(element, arg);
		return null;
	}

	private void collectUploads(VariableDeclaration element) {
		if (element == null) {
			return;
		}

		FunctionDescriptor function = element.getRoot().getDefaultFunMeta();
		if (function == null) {
			return;
		}

		TypeMeta ownerType = function.getOwner();
		TypeRef type = element.getType();
		if (type == null) {
			return;
		}

		TypeMeta typeSymbol = type.getTypeMeta();
		if (typeSymbol == null) {
			return;
		}

		// The comparison uses the raw name, so only this exact type matches, not types derived
		// from it.
		if (!typeSymbol.getRawName().equals("System.Web.HttpPostedFileBase")) {
			return;
		}

		TypeMeta returnType = function.getMethodType().getTypeMeta();
		if (!HttpPostedFileRule.implementsType(returnType, "System.Web.Mvc.ActionResult")) {
			return;
		}

		if (!HttpPostedFileRule.implementsType(ownerType, "System.Web.Mvc.Controller")) {
			return;
		}

		this.found.add(element);
	}
}
