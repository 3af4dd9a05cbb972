/*
 * Reports accesses to fields marked java.lang.Deprecated, made from a function that is not
 * deprecated itself, where the field's owner is not deprecated, not inside a deprecated owner and
 * has no deprecated parent. Accesses from the field's own accessors are left out. To find them,
 * the accessing function's name is compared with get, is and set names built from the field name,
 * and its parameters with the owner and field types.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DeprecatedPropertyVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<FieldAccessExpr> found = new ArrayList<>();
	final DeprecatedPropertyRule owner;

	public DeprecatedPropertyVisitor(DeprecatedPropertyRule owner) {
		this.owner = owner;
	}

	public List<FieldAccessExpr> getFound() {
		return this.found;
	}

	public boolean isDeprecatedProperty(FieldAccessExpr access) {
		if (access == null) {
			return false;
		}
		FieldMeta field = access.getField();
		TypeMeta ownerType = field.getOwner();
		if (ownerType == null) {
			return false;
		}

		if (!this.owner.hasAnnotation(ownerType, "java.lang.Deprecated") && !this.owner.isInDeprecatedOwner(ownerType)
				&& !this.owner.hasDeprecatedParent(ownerType)) {
			if (!this.owner.hasAnnotation(field, "java.lang.Deprecated")) {
				return false;
			} else {
				FunDecl function = access.getRoot();
				if (function == null) {
					return false;
				}
				FunctionDescriptor descriptor = function.resolveFunMeta();
				if (descriptor == null) {
					return false;
				}
				if (this.owner.hasAnnotation(descriptor, "java.lang.Deprecated")) {
					return false;
				}
				String functionName = function.getName();
				String fieldName = access.getFieldName();
				if (!StringUtils.isEmpty(functionName) && !StringUtils.isEmpty(fieldName)) {
					// Example: a field named count gives getCount, isCount and setCount.
					String getterName = (new StringBuilder()).append("get").append(fieldName.substring(0, 1).toUpperCase())
							.append(fieldName.substring(1)).toString();
					String booleanGetterName = (new StringBuilder()).append("is").append(fieldName.substring(0, 1).toUpperCase())
							.append(fieldName.substring(1)).toString();
					String setterName = (new StringBuilder()).append("set").append(fieldName.substring(0, 1).toUpperCase())
							.append(fieldName.substring(1)).toString();
					TypeRef fieldType = access.getResolvedType();
					// The accessor checks apply only when the first parameter is the field's owner
					// type; with no parameters or a different first type, the access is reported
					// at once.
					TypeRef[] paramTypes = descriptor.getParamTypes();
					if (paramTypes.length == 0) {
						return true;
					} else {
						TypeRef firstParam = paramTypes[0];
						if (firstParam == null || !ownerType.equals(firstParam.getTypeMeta())) {
							return true;
						}

						// accessors of the deprecated field itself are not reported
						if ((fieldType == TypeRef.BOOLEAN || !functionName.equals(getterName))
								&& (fieldType != TypeRef.BOOLEAN || !functionName.equals(booleanGetterName))) {
							// Reached only when the name is not the getter for the field's type,
							// which is the is name for a boolean field and the get name otherwise.
							// Example: for a boolean field active, isActive stopped above, but
							// getActive continues here.
							if (functionName.equals(setterName)) {
								// A setter takes the owner and the new value, so exactly two
								// parameters are expected. The access goes unreported only when
								// the second parameter is the field's own primitive type, or its
								// type is among the ancestors returned for the field's type.
								if (paramTypes.length != 2) {
									return true;
								} else {
									TypeRef secondParam = paramTypes[1];
									if (!(secondParam instanceof PrimitiveParamType) && secondParam == null) {
										return true;
									} else if (secondParam instanceof PrimitiveParamType && fieldType == secondParam) {
										return false;
									} else {
										TypeMeta fieldTypeMeta = fieldType.getTypeMeta();
										if (fieldTypeMeta == null) {
											return true;
										} else {
											return !fieldTypeMeta.getAncestors().contains(secondParam.getTypeMeta());
										}
									}
								}
							}

							// Functions that are not accessors reach this point. The access is
							// then reported unless the descriptor's owner is missing, the
							// descriptor is an enum constructor, or the owner is deprecated,
							// inside a deprecated owner or under a deprecated parent.
							TypeMeta callOwner = descriptor.getOwner();
							if (callOwner == null) {
								return false;
							} else if (callOwner.hasModifiers(Modifier.ENUM) && descriptor.isConstructor()) {
								return false;
							} else if (!this.owner.hasAnnotation(callOwner, "java.lang.Deprecated")
									&& !this.owner.isInDeprecatedOwner(callOwner) && !this.owner.hasDeprecatedParent(callOwner)) {
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	@Override
	public Object visit(FieldAccessExpr access, Object arg) {
		if (this.isDeprecatedProperty(access)) {
			this.found.add(access);
		}
		super.accept(access, arg);
		return null;
	}
}
