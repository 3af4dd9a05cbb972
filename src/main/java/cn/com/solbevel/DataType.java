/*
 * Names the primitive and database column types the program handles, each with a text spelling,
 * and sorts them as signed, integer, floating-point or character through switch-based predicates.
 * A static table maps C-style spellings and a few aliases to constants so fromName can look them
 * up. Constants with no explicit spelling take their lower-cased constant name as text.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public enum DataType {
    /**
     * Constants given a string keep that exact spelling as text, so spellings such as "long long"
     * or "__int128" survive; the rest fall back to the lower-cased name in the constructor.
     */
    EMPTY,
    INT,
    SHORT,
    LONG,
    INT128("__int128"),
    BYTE,
    CHAR,
    CHAR16("char16_t"),
    CHAR32("char32_t"),
    WCHAR("wchar_t"),
    BOOLEAN,
    DOUBLE,
    FLOAT,
    FLOAT128("__float128"),
    HALF,
    VOID,
    NULL,
    /**
     * The database-style constants from here through CURSOR have no entry in typeByName, so
     * fromName never returns them.
     */
    VARCHAR,
    VARCHAR2,
    NUMBER,
    NATURAL,
    REAL,
    DATE,
    BINARY_INTEGER,
    LONGLONG("long long"),
    UCHAR("unsigned char"),
    UCHAR16("unsigned char16_t"),
    UCHAR32("unsigned char32_t"),
    UWCHAR("unsigned wchar_t"),
    USHORT("unsigned short"),
    UINT("unsigned int"),
    ULONG("unsigned long"),
    ULONGLONG("unsigned long long"),
    UINT128("__uint128_t"),
    LONGDOUBLE("long double"),
    PTR_TYPE("ptr_t"),
    SIZE_TYPE("size_t"),
    RAW,
    LONG_RAW,
    DECIMAL,
    BLOB,
    CLOB,
    NCLOB,
    BFILE,
    LONG_CHAR,
    NCHAR,
    NVARCHAR2,
    TIMESTAMP,
    INTERVAL_YEAR,
    INTERVAL_DAY,
    ROWID,
    UROWID,
    CURSOR;

    private final String text;

    /**
     * Filled once by the static block below, after every constant exists; keys are exact,
     * case-sensitive spellings, and several keys may share one constant.
     */
    private static final Map<String, DataType> typeByName = new HashMap<>();

    static {
        typeByName.put("null", NULL);
        typeByName.put("byte", BYTE);
        typeByName.put("boolean", BOOLEAN);
        // Both "boolean" and "bool" resolve to BOOLEAN; likewise two spellings reach INT128 and
        // three reach UINT128.
        typeByName.put("bool", BOOLEAN);
        typeByName.put("void", VOID);
        typeByName.put("char", CHAR);
        typeByName.put("char16_t", CHAR16);
        typeByName.put("char32_t", CHAR32);
        typeByName.put("wchar_t", WCHAR);
        typeByName.put("short", SHORT);
        typeByName.put("int", INT);
        typeByName.put("long", LONG);
        typeByName.put("long long", LONGLONG);
        typeByName.put("__int128", INT128);
        typeByName.put("__int128_t", INT128);
		typeByName.put("__uint128_t", UINT128);
        typeByName.put("unsigned __int128", UINT128);
        typeByName.put("unsigned __int128_t", UINT128);
        typeByName.put("unsigned char", UCHAR);
        typeByName.put("unsigned char16_t", UCHAR16);
        typeByName.put("unsigned char32_t", UCHAR32);
        typeByName.put("unsigned wchar_t", UWCHAR);
        typeByName.put("unsigned short", USHORT);
        typeByName.put("unsigned int", UINT);
        typeByName.put("unsigned long", ULONG);
        typeByName.put("unsigned long long", ULONGLONG);
        typeByName.put("half", HALF);
        typeByName.put("float", FLOAT);
        typeByName.put("__float128", FLOAT128);
        typeByName.put("double", DOUBLE);
        typeByName.put("long double", LONGDOUBLE);
        typeByName.put("ptr_t", PTR_TYPE);
        typeByName.put("size_t", SIZE_TYPE);
    }

    DataType(final String text) {
        // A null spelling means the constant's name in lower case is used, e.g. BINARY_INTEGER
        // gives "binary_integer" and VARCHAR2 gives "varchar2".
        this.text = text != null ? text : this.name().toLowerCase();
    }

    DataType() {
        this(null);
    }

    public String getText() {
        return text;
    }

    /**
     * Only the listed unsigned, pointer and size constants report false; every other constant
     * reports true, including non-numeric ones such as VOID or VARCHAR.
     */
    public boolean isSigned() {
        switch (this) {
            case UCHAR:
            case UCHAR16:
            case UCHAR32:
            case UWCHAR:
            case USHORT:
            case UINT:
            case ULONG:
            case ULONGLONG:
            case UINT128:
            case PTR_TYPE:
            case SIZE_TYPE:
                return false;

            default:
                return true;
        }
    }

    public boolean isFloatingPoint(){   switch (this) {
        case DOUBLE:
        case FLOAT:
        case FLOAT128:
        case HALF:
        case LONGDOUBLE:
            return true;
        default:
            return false;
    }}

    /**
     * BYTE and BOOLEAN count as integers here, while the char family and PTR_TYPE do not;
     * SIZE_TYPE does.
     */
    public boolean isInteger() {
        switch (this) {
            case INT:
            case SHORT:
            case LONG:
            case INT128:
            case BYTE:
            case BOOLEAN:
            case LONGLONG:
            case USHORT:
            case UINT:
            case ULONG:
            case ULONGLONG:
            case UINT128:
            case SIZE_TYPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Covers the signed and unsigned char, char16, char32 and wchar variants, none of which
     * isInteger accepts.
     */
    public boolean isCharacter() {
        switch (this) {
            case CHAR:
            case CHAR16:
            case CHAR32:
            case WCHAR:
            case UCHAR:
            case UCHAR16:
            case UCHAR32:
            case UWCHAR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null for any spelling not in typeByName, including case variants such as "INT" or
     * the text of unmapped constants like "varchar".
     */
    public static DataType fromName(final String name) {
        return typeByName.get(name);
    }
}
