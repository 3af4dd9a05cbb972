/*
 * Segment kind named "value" with a bit width and signedness, given directly or taken from a
 * type's primitive base kind; qualify returns the index unchanged.
 */
package cn.com.solbevel;

public class ConstantWidthValue extends SegmentKind {

    public ConstantWidthValue(int bits, boolean signed) {
        super("value", bits, signed);
    }

    public ConstantWidthValue(TypeRef tpe) {
        super("value", getWidth(tpe), isWide(tpe));
    }

    @Override
    public String qualify(String index) {
        return index;
    }

    /**
     * True only for a primitive base type whose kind is signed; null and non-primitive types give
     * false.
     */
    public static boolean isWide(TypeRef tpe) {
        if (tpe == null) return false;
        TypeRef base = tpe.getBaseType();
        if (base instanceof PrimitiveParamType) {
            if(((PrimitiveParamType) base).getKind().isSigned()) return true;
        }
        return false;
    }

    public static int getWidth(TypeRef tpe) {
        TypeRef base = tpe.getBaseType();
        if (base instanceof PrimitiveParamType) {
            DataType kind = ((PrimitiveParamType) base).getKind();
            int width = TypeRef.widthOf(kind);
            // A negative width from widthOf is turned into its magnitude, so -32 becomes 32;
            // non-primitive types use the default rank.
            if (width < 0) width = -width;
            assert width > 0 : "Type: " + kind + ", Width = " + width;
            return width;
        } else return TypeRef.DEFAULT.getRank();
    }
}
