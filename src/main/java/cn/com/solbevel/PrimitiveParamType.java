/*
 * A built-in type wrapped around a DataType value, whose text, size and width come from lookups on
 * that kind through ExpressionNames and TypeRef. Equality needs the exact same class and kind, and
 * the type is its own canonical form.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"def"})
public class PrimitiveParamType extends SimpleType {

	DataType kind;
	
	public PrimitiveParamType(){
		
	}
	
	public DataType getKind(){
		return kind;
	}
	
	public void setKind(DataType type){
		this.kind = type;
	}
	
	PrimitiveParamType(DataType kind) {
		this.kind = kind;
	}
	
	@Override
	public String toString() {
		return ExpressionNames.getTypeName(kind);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null || !getClass().equals(other.getClass()))
			return false;
		return sameKindAs((PrimitiveParamType)other);
	}
	
	public boolean sameKindAs(PrimitiveParamType other) {
		return kind == other.kind;
	}
	
	@Override
	public int hashCode() {
		// Offsets the ordinal so that, for example, ordinal 2 hashes to 4098. Equal kinds always
		// give equal hashes.
		return kind.ordinal() + 0x1000;
	}
	
	public PrimitiveParamType self() {
		return this;
	}
	
	@Override
	public int getSize() {
		return TypeRef.SIZES.sizeOf(kind);
	}
	
	public int getRank() {
		return TypeRef.widthOf(kind);
	}
	
	/** True for a kind with a known width. */
	public boolean isSized() {
		// Rank is TypeRef.widthOf(kind), so a width of zero or below reads as unsized.
		return getRank() > 0;
	}

	public boolean isIntegral() {
		return kind.isSigned();
	}
	
	@Override
	public String getDisplayName() {
		return this.toString();
	}
	
	@Override
	public boolean isAcceptedBy(Language2 lang) {
		return true;
	}
	
	@Override
	public boolean isFundamental() {
		return kind.isFloatingPoint();
	}
	
	@Override
	public TypeRef getCanonical() {
		return this.self();
	}

}
