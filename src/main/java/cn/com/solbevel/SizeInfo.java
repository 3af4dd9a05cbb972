/*
 * Describes a size as a byte count plus a symbolic code, an unknown flag and an optional SSA
 * target. The private constructor turns symbolic codes into concrete byte counts. Shared constants
 * cover common primitive sizes, and scale multiplies only plain concrete sizes.
 */
package cn.com.solbevel;

/**
 * 大小的信息
 */
public class SizeInfo {
    public final boolean unknown;
    public final int symbolic;
    public final int bytes;
    public final SsaVariable target;

    public SizeInfo(PrimitiveParamType type) {
        // An unsized type becomes unknown with zero bytes.
        if (!type.isSized()) {
            this.unknown = true;
            this.symbolic = 0;
            this.bytes = 0;
            this.target = null;
        } else {
            this.unknown = false;
            this.symbolic = 0;
            // The rank is divided by 8 and truncated: a rank of 32 gives 4 bytes, and 12 gives 1.
            this.bytes = type.getRank() / 8;
            this.target = null;
        }
    }

    public SizeInfo(int width, SsaVariable target) {
        this(false, 0, width, target);
    }

    private SizeInfo(boolean unknown, int symbolic, int bytes, SsaVariable target) {
        this.unknown = unknown;

        // Code 3 keeps its code and takes the primary context's size as bytes when the context has
        // one. Without a size it drops to code 2 and ends as pointer size with code 0.
        if (symbolic == 3) {
            if (NameTable.getPrimaryContext().getSize() == null) {
                symbolic = 2;
            } else {
                bytes = NameTable.getPrimaryContext().getSize().getSize();
            }
        }

        // Codes 2 and 1 become concrete sizes with code 0. Codes 0 and 4 pass through unchanged.
        if (symbolic == 2) {
            symbolic = 0;
            bytes = TypeRef.POINTER.getSize();
        }

        if (symbolic == 1) {
            symbolic = 0;
            bytes = TypeRef.SIGNED_CHAR.getSize();
        }

        this.symbolic = symbolic;
        this.bytes = bytes;
        this.target = target;
    }

    @Override
    public String toString() {
        if (this.unknown) {
            return "<unknown>";
        } else {
            return "{bytes = " + this.bytes + ", symbolic = " + this.symbolic + "}";
        }
    }

    public SizeInfo scale(int scale) {
        if (scale == 1) {
            return this;
        } else {
            // Only a known, non-symbolic size with no target is scaled, so 4 bytes times 3 gives
            // 12; anything else becomes UNKNOWN. A scale of 1 returns this even for an unknown
            // size.
            return !this.unknown && this.symbolic == 0 && this.target == null ? new SizeInfo(false, 0, this.bytes * scale, null) : UNKNOWN;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SizeInfo)) {
            return false;
        } else {
            SizeInfo other = (SizeInfo) obj;

            if (this.symbolic != other.symbolic) {
                return false;
            } else if (this.bytes != other.bytes) {
                return false;
            } else if (this.unknown != other.unknown) {
                return false;
            } else if (this.target != null) {
                if (!this.target.equals(other.target)) {
                    return false;
                }
            } else if (other.target != null) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, using a multiplier of 29.
        int flag = this.unknown ? 1 : 0;
        int withSymbolic = 29 * flag + this.symbolic;
        int withBytes = 29 * withSymbolic + this.bytes;

        return 29 * withBytes + (this.target != null ? this.target.hashCode() : 0);
    }

    public static final SizeInfo UNKNOWN = new SizeInfo(true, 0, 0, null);
    public static final SizeInfo SINGLE_BYTE = new SizeInfo(false, 0, 1, null);
    public static final SizeInfo SYMBOLIC_VALUE = new SizeInfo(false, 1, 0, null);
    public static final SizeInfo SYMBOLIC_POINTER = new SizeInfo(false, 2, 0, null);
    /**
     * Resolved once, when SizeInfo is initialised, from the primary context as it is at that
     * moment.
     */
    public static final SizeInfo SYMBOLIC_THIS = new SizeInfo(false, 3, 0, null);
    /**
     * Code 4 has no resolution rule, so this keeps code 4 and zero bytes.
     */
    public static final SizeInfo SYMBOLIC_OTHER = new SizeInfo(false, 4, 0, null);
    public static final SizeInfo SHORT_SIZE = new SizeInfo(TypeRef.SHORT);
    public static final SizeInfo INT_SIZE = new SizeInfo(TypeRef.INT);
    public static final SizeInfo LONG_LONG_SIZE = new SizeInfo(TypeRef.LONG_LONG);
    public static final SizeInfo FLOAT_SIZE = new SizeInfo(TypeRef.FLOAT);
    public static final SizeInfo DOUBLE_SIZE = new SizeInfo(TypeRef.DOUBLE);
    public static final SizeInfo LONG_DOUBLE_SIZE = new SizeInfo(TypeRef.LONG_DOUBLE);
    public static final SizeInfo DEFAULT;

    static {
        DEFAULT = INT_SIZE;
    }
}
