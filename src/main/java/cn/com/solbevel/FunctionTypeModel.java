/*
 * Models a function type as a return type, parameter types and two flags, and turns itself into
 * the shared argument form by wrapping toSignature's MethodSignature in a one-element method list.
 * Equality compares component types by identity. getElementType builds a fresh copy whose
 * components are their own element types. substitute and rebase both return the object unchanged.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 简化的方法签名,包含 参数类型+返回值+虚拟参数标志
 */
public class FunctionTypeModel extends TypeModel {
	/**
	 * Simplified method signature: parameter types, return type and the varargs flag; the
	 * truncated flag marks a parameter list that was cut short.
	 */
	public final TypeModel[] params;
	public final TypeModel returnType;
	public final boolean varargs;//是否为虚拟参数
	public final boolean truncated;

	public FunctionTypeModel(TypeModel returnType, TypeModel[] params, boolean varargs, boolean truncated) {
		this.returnType = returnType;
		this.params = params;
		this.varargs = varargs;
		this.truncated = truncated;
	}

	/**
	 * Returns the same array as the public params field, not a copy.
	 */
	public TypeModel[] getParams() {
		return params;
	}

	public TypeModel getReturnType() {
		return returnType;
	}

	/**
	 * 将自己转换成方法签名
	 */
	public MethodSignature toSignature() {
		List<TypeArgument> paramArgs = new ArrayList<>();
		for (TypeModel p : params) {
			paramArgs.add(p.toArgument());
		}
		// The name is always "?" and the two extra lists are empty; only the types and the two
		// flags go into the signature.
		return new MethodSignature("?", null, returnType.toArgument(), paramArgs, new ArrayList<>(), new ArrayList<>(),
				varargs, truncated);
	}

	/**
	 * 将方法继续进行封装变成参数类型
	 */
	@Override
	public TypeArgument toArgument() {
		List<MethodSignature> sigList = new ArrayList<>();
		sigList.add(toSignature());
		// A single function becomes a one-element method list, the same shape FunctionSet builds
		// for several alternatives.
		return TypeArgument.ofMethods(sigList);
	}

	public boolean isVarargs() {
		return varargs;
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		// Returns this unchanged, so type variables inside the parameter or return types are never
		// substituted.
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		// StringUtils.join uses each parameter's toString; an empty parameter list prints as "()".
		sb.append("(").append(StringUtils.join(params, ", "));
		if (truncated) {
			// The "..." marks truncation, not varargs: two params a and b with truncated set print
			// as "[(a, b...) -> r]".
			sb.append("...");
		}
		sb.append(")");
		sb.append(" -> ").append(returnType);

		sb.append("]");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so an instance of a subclass is never equal to a plain
		// FunctionTypeModel.
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		}
		return sameAs((FunctionTypeModel) o);
	}

	public boolean sameAs(FunctionTypeModel f) {
		if (varargs != f.varargs)
			return false;
		// Return and parameter types are compared by reference, so equal-looking types built as
		// separate objects do not match.
		if (returnType != f.returnType)
			return false;
		if (truncated != f.truncated)
			return false;
		if (params.length != f.params.length)
			return false;
		int N = params.length;
		for (int i = 0; i < N; i++)
			if (params[i] != f.params[i])
				return false;

		return true;
	}

	@Override
	public int hashCode() {
		int h = returnType.hashCode();
		// XOR ignores parameter order, and truncated is not hashed; equal objects still get equal
		// hashes because sameAs checks more.
		for (TypeModel t : params)
			h ^= t.hashCode();
		// varargs adds a fixed constant, so the varargs and non-varargs forms of the same types
		// usually hash differently.
		if (varargs)
			h += 8231;
		return h;
	}

	/**
	 * Maps the return type and every parameter through getElementType and keeps both flags. A
	 * component that is itself a FunctionTypeModel is copied again through its own getElementType,
	 * and the copy equals this only when each element type is the very same object.
	 */
	public FunctionTypeModel simplifiedCopy() {
		TypeModel newR = returnType.getElementType();
		TypeModel[] newParams = new TypeModel[params.length];
		for (int i = 0; i < newParams.length; i++) {
			newParams[i] = params[i].getElementType();
		}
		return ofSignatureFlags(newR, newParams, varargs, truncated);
	}

	@Override
	protected TypeModel rebase(TypeModel newRoot) {
		// Returns this, so a function type is never re-rooted.
		return this;
	}

	@Override
	public String toSourceString() {
		// Gives the same text as toString, for example "[(a, b) -> r]".
		return toString();
	}

	@Override
	public TypeModel getElementType() {
		// Builds a new copy on every call.
		return simplifiedCopy();
	}

}
