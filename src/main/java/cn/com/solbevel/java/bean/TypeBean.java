/*
 * Describes a type as the front end writes it, with every field optional. The numeric parts are
 * boxed Integers, so null marks a part that was not given, which is distinct from 0. Function
 * types nest further TypeBean values for their return and argument types.
 */
package cn.com.solbevel.java.bean;

import java.util.List;

/**
 * A type: a name or a primitive kind (ordinal of DataType), or a function type by its return type and
 * argument types; then pointer depth and array dimensions.
 */
public class TypeBean extends NodeBean {
	private String name;
	private Integer primitiveType;
	private Integer pointerDepth;
	private Integer arrayDimensions;
	/**
	 * A TypeBean itself, so a function type may return another function type.
	 */
	private TypeBean returnType;
	/**
	 * Argument types in list order; the list is stored as given, not copied.
	 */
	private List<TypeBean> funArgs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPrimitiveType() {
		return primitiveType;
	}

	public void setPrimitiveType(Integer primitiveType) {
		this.primitiveType = primitiveType;
	}

	public Integer getPointerDepth() {
		return pointerDepth;
	}

	public void setPointerDepth(Integer pointerDepth) {
		this.pointerDepth = pointerDepth;
	}

	public Integer getArrayDimensions() {
		return arrayDimensions;
	}

	public void setArrayDimensions(Integer arrayDimensions) {
		this.arrayDimensions = arrayDimensions;
	}

	public TypeBean getReturnType() {
		return returnType;
	}

	public void setReturnType(TypeBean returnType) {
		this.returnType = returnType;
	}

	public List<TypeBean> getFunArgs() {
		return funArgs;
	}

	public void setFunArgs(List<TypeBean> funArgs) {
		this.funArgs = funArgs;
	}
}
