package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OverPostingVisitor extends DefaultNodeVisitor<Object, Object> {

	private final Pattern setterPattern = Pattern.compile("set_.*");

	private List<FunctionCall> findings = new ArrayList<>();

	final OverPostingChecker owner;

	public OverPostingVisitor(OverPostingChecker owner) {
		this.owner = owner;
	}

	public List<FunctionCall> getFindings() {
		return findings;
	}

	/**
	 * True for calls that resolve to UpdateModel or TryUpdateModel declared on
	 * System.Web.Mvc.Controller and have at least one argument.
	 */
	public Boolean isModelBindingCall(FunctionCall call) {
		if (call == null)
			return false;
		// 1. Step: Test on Function Name
		FunctionDescriptor fun = call.resolveFunction();
		if (fun == null)
			return false;

		// 1.1 Step: Test for calls in controller classes
		TypeMeta owner = fun.getOwner();
		if (owner == null)
			return false;
		// The declaring type's raw name is compared exactly, so a same-named method declared on a
		// subclass does not match.
		if (!owner.getRawName().equals("System.Web.Mvc.Controller"))
			return false;

		// 1.2 Step: Test for UpdateModel or TryUpdateModel
		if (!fun.getName().equals("TryUpdateModel")
				&& !fun.getName().equals("UpdateModel")) {
			return false;
		}
		// 1.3 Step: Check for arguments
		List<ResolvedType> arguments = this.owner.getArgValues(call);

		if (arguments == null)
			return false;
		if (arguments.size() <= 0)
			return false;
		return true;
	}

	/**
	 * Requires the first argument's type to be public, lack BindAttribute, and have at least one
	 * public set_ method with RequiredAttribute and one without.
	 */
	public Boolean hasRequiredAndOptionalProperties(FunctionCall call) {
		List<ResolvedType> arguments = this.owner.getArgValues(call);

		// we need an argument for the model:
		if (arguments == null || arguments.size() == 0)
			return false;

		// try to resolve the first argument:
		TypeRef argType = arguments.get(0).getResolvedType();
		if (argType == null)
			return false;

		// make sure the type is valid and public:
		TypeMeta argTypeSymbol = argType.getTypeMeta();
		if (argTypeSymbol == null)
			return false;

		if (!argTypeSymbol.hasModifiers(Modifier.PUBLIC))
			return false;
		if (this.owner.hasAnnotation(argTypeSymbol,
				"System.Web.Mvc.BindAttribute"))
			return false;

		// check if there is at least one public property of type required & one
		// optional property
		FluentList<FunctionDescriptor> setters = argTypeSymbol.getAllMethods();

		if (setters == null)
			return false;

		boolean hasRequireProperty = false;
		boolean hasOptionalProperty = false;

		// Each loop stops at its first hit. With no setters both flags stay false and the call is
		// not reported.
		for (FunctionDescriptor setter : setters) {
			hasRequireProperty = setter.isPublic()
					&& setterPattern.matcher(setter.getName()).matches()
					&& this.owner
							.hasAnnotation(
									setter,
									"System.ComponentModel.DataAnnotations.RequiredAttribute");
			if (hasRequireProperty)
				break;
		}
		for (FunctionDescriptor setter : setters) {
			hasOptionalProperty = setter.isPublic()
					&& setterPattern.matcher(setter.getName()).matches()
					&& !this.owner
							.hasAnnotation(
									setter,
									"System.ComponentModel.DataAnnotations.RequiredAttribute");
			if (hasOptionalProperty)
				break;
		}
		if (!(hasRequireProperty && hasOptionalProperty))
			return false;

		return true;
	}

	/**
	 * Returns true as soon as an argument is a System.String of rank 1. An unresolved argument
	 * type ends the scan with false.
	 */
	public Boolean hasOnlyStringArgs(FunctionCall call) {
		List<Expression> arguments = call.getArguments();

		// we need an argument for the model:
		if (arguments == null || arguments.size() == 0)
			return false;
		for (Expression argument : arguments) {
			TypeRef argType = argument.getResolvedType();
			if (argType == null)
				return false;

			TypeMeta argTypeSymbol = argType.getTypeMeta();
			if (argTypeSymbol == null)
				return false;

			// look for a string argument of rank 1:
			if (argTypeSymbol.getRawName().equals("System.String")
					&& argType.getRank() == 1)
				return true;
		}
		return false;
	}

	/**
	 * True for calls inside a public method of a Controller descendant where none of the parameter
	 * types carries BindAttribute.
	 */
	public Boolean isUnboundMethod(FunctionCall call) {
		// get the action method where the call occurred.
		FunDecl method = call.getRoot();
		if (method == null)
			return false;

		// get the function symbol of the method for the remaining
		// checks.
		FunctionDescriptor methodSymbol = method.getDefaultFunMeta();
		if (methodSymbol == null)
			return false;

		// ignore non-public methods:
		if (!methodSymbol.isPublic())
			return false;

		// make sure the parent is a controller:
		TypeMeta parentSymbol = methodSymbol.getOwner();
		if (method == null)
			return false;

		if (!this.owner.implementsType(parentSymbol,
				"System.Web.Mvc.Controller"))
			return false;

		// exclude methods with bound arguments
		for (TypeRef paramType : methodSymbol.getParamTypes()) {
			TypeMeta typeSymbol = paramType.getTypeMeta();

			if (this.owner.hasAnnotation(typeSymbol,
					"System.Web.Mvc.BindAttribute"))
				return false;
		}

		return true;
	}

	@Override
	public Object visit(FunctionCall call, Object unused) {
		if (call != null) {
			// The && chain stops at the first failure, so the argument-type checks run only for
			// resolved UpdateModel or TryUpdateModel calls.
			Boolean ASPOverPost = (isModelBindingCall(call)
					&& hasRequiredAndOptionalProperties(call)
					&& !hasOnlyStringArgs(call) && isUnboundMethod(call));
			if (ASPOverPost)
				this.findings.add(call);
		}
		// Children are visited whether or not the call matched.
		super.accept((ProgramNode) call, unused);
		return null;

	}
}
