/*
 * Checks each visited function declaration with cheap name and modifier tests first, and only then
 * resolves its single parameter's type and scans that type's methods. A function that fails any
 * early test is still walked by super.visit. A missing parameter type, class or method list after
 * the count check returns without walking the body.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RequiredSetterVisitor extends DefaultNodeVisitor<Object, Object> {
	/**
	 * With matches, set_.* accepts any name that begins with set_, including set_ on its own.
	 */
	private final Pattern setterPattern = Pattern.compile("set_.*");
	private List<FunDecl> found = new ArrayList<>();
	final RequiredSetterRule owner;

	public RequiredSetterVisitor(RequiredSetterRule owner) {
		this.owner = owner;
	}

	public List<FunDecl> getFound() {
		return this.found;
	}

	@Override
	public Object visit(FunDecl function, Object arg) {
		if (function == null) {
			return null;
		}
		FunctionDescriptor descriptor = function.getDefaultFunMeta();
		List parameters = RequiredSetterRule.getParameters(descriptor);

		if (!this.setterPattern.matcher(descriptor.getName()).matches()) {
			super.visit(function, arg);
			return null;
		}

		if (!descriptor.isPublic()) {
			super.visit(function, arg);
			return null;
		}

		if (descriptor.isStaticOrTopLevel()) {
			super.visit(function, arg);
			return null;
		}

		if (this.owner.hasAnnotation(descriptor,
				"System.ComponentModel.DataAnnotations.RequiredAttribute")) {
			super.visit(function, arg);
			return null;
		}

		if (parameters.size() != 1) {
			super.visit(function, arg);
			return null;
		}
		VariableDeclaration parameter = (VariableDeclaration) parameters.get(0);
		TypeRef parameterType = parameter.getType();
		if (parameterType == null) {
			return null;
		}
		TypeMeta parameterClass = parameterType.getTypeMeta();
		if (parameterClass == null) {
			return null;
		}

		// A null or empty method list ends the visit with no report and no walk.
		FluentList methods = parameterClass.getAllMethods();
		if (methods == null || methods.size() == 0) {
			return null;
		}

		// an unannotated public setter taking a type whose public setters are marked required
		Iterator iterator = methods.iterator();

		// The function is added once for every matching method, so a parameter type with two
		// required setters yields two entries for the same declaration.
		while (iterator.hasNext()) {
			FunctionDescriptor method = (FunctionDescriptor) iterator.next();
			if (!method.isPublic()) {
				continue;
			}

			if (method.isStaticOrTopLevel()) {
				continue;
			}

			if (!this.setterPattern.matcher(method.getName()).matches()) {
				continue;
			}

			if (!this.owner.hasAnnotation(method,
					"System.ComponentModel.DataAnnotations.RequiredAttribute")) {
				continue;
			}

			this.found.add(function);
		}

		super.visit(function, arg);
		return null;
	}
}
