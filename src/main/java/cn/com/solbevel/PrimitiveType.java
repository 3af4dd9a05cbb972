/*
 * Wraps a DataType kind as a primitive type model, compared and hashed by kind alone. Substitution
 * and simplification return this same instance, and the text form comes from ExpressionNames for
 * the kind.
 */
package cn.com.solbevel;

import java.util.Map;

public class PrimitiveType extends BaseType {
	public final DataType kind;

	PrimitiveType(DataType kind) {
		this.kind = kind;
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		return this;
	}

	@Override
	public TypeArgument toArgument() {
		// Only the ten kinds listed map to an argument name; any other kind, such as the unsigned,
		// pointer or size kinds, throws a CodedException.
		switch (kind) {
		case INT:
			return TypeArgument.of("int");
		case SHORT:
			return TypeArgument.of("short");
		case LONG:
			return TypeArgument.of("long");
		case BYTE:
			return TypeArgument.of("byte");
		case CHAR:
			return TypeArgument.of("char");
		case BOOLEAN:
			return TypeArgument.of("boolean");
		case DOUBLE:
			return TypeArgument.of("double");
		case FLOAT:
			return TypeArgument.of("float");
		case VOID:
			return TypeArgument.of("void");
		case NULL:
			return TypeArgument.of("null");
		default:
			throw new CodedException(new LogMessage(4, 1003, new Object[0]));
		}
	}

	@Override
	public String toString() {
		return ExpressionNames.getTypeName(kind);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		}
		return sameAs((PrimitiveType) o);
	}

	public boolean sameAs(PrimitiveType p) {
		if (kind == p.kind)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Offsetting the ordinal gives each kind its own hash, for example ordinal 3 yields
		// 0x1003.
		return 0x1000 + kind.ordinal();
	}

	public PrimitiveType simplified() {
		return this;
	}

	/**
	 * Only CHAR and the signed kinds count as integral; unsigned, pointer and size kinds, and any
	 * kind not listed, give false.
	 */
	public boolean isIntegral() {
		switch (kind) {
		case CHAR:
		case BYTE:
		case SHORT:
		case INT:
		case LONG:
		case LONGLONG:
			return true;

		case ULONG:
		case ULONGLONG:
		case USHORT:
		case UINT:
		case UCHAR:
		case PTR_TYPE:
		case SIZE_TYPE:
			return false;
		}

		return false;
	}

	@Override
	public String toSourceString() {
		return toString();
	}

	@Override
	public TypeModel getElementType() {
		return simplified();
	}
}
