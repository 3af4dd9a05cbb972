package cn.com.solbevel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * Type of a value in the program tree (the IR): primitives, classes, pointers, references, arrays,
 * functions and named types. The factories intern, so the subclasses may compare their parts by
 * identity. The Java-style model read from class files is TypeModel.
 */
public abstract class TypeRef implements Serializable {

    private static final ConcurrentMap<TypeRef, TypeRef> interned = new ConcurrentHashMap<>();

    /** The one instance equal to the given type. */
    public static <T extends TypeRef> T intern(T type) {
        TypeRef found = interned.putIfAbsent(type, type);
        return found == null ? type : (T) found;
    }

    /** A type read back from a stream is the interned one, so identity comparisons still hold. */
    protected Object readResolve() {
        return intern(this);
    }

    public static PrimitiveParamType of(DataType kind) {
        return intern(new PrimitiveParamType(kind));
    }

    public static TypeRef of(TypeMeta definition) {
        return intern(new ClassType(definition));
    }

    public static TypeRef generic(TypeMeta definition, List<TypeRef> typeArguments) {
        return intern(new ClassType(definition, typeArguments));
    }

    /** The base's class with the given type arguments; a base that is no class type is kept. */
    public static TypeRef withParams(TypeRef base, TypeRef[] params) {
        TypeRef type = base.getCanonical();
        return type instanceof ClassType ? generic(((ClassType) type).getDefinition(), Arrays.asList(params)) : base;
    }

    public static FunctionType functionType(TypeRef ret, TypeRef[] params) {
        return intern(new FunctionType(ret, params));
    }

    public static NamedParamType forName(String name, Ref<Declaration> scope) {
        return intern(new NamedParamType(name, scope));
    }

    public PointerTypeRef toPointer() {
        return intern(new PointerTypeRef(this));
    }

    public ReferenceType toReference() {
        return intern(new ReferenceType(this));
    }

    public ArrayType toArray() {
        return intern(new ArrayType(this));
    }

    public FixedArrayType toFixedArray(int numElements) {
        return intern(new FixedArrayType(this, numElements));
    }

    public TypeRef toArrayParam(String name) {
        return intern(new ArrayParamType(name, this));
    }

    /** Size in bytes; -1 where it is not known. */
    public abstract int getSize();

    public TypeRef getLowerBound() {
        return this;
    }

    @NotNull
    public TypeRef getUpperBound() {
        return this;
    }

    /** The type without the names given to it. */
    public TypeRef getCanonical() {
        return this;
    }

    public TypeRef unwrap() {
        return this;
    }

    public String getDisplayName() {
        return toString();
    }

    public boolean isAcceptedBy(Language2 lang) {
        return true;
    }

    public boolean isUnknown() {
        return false;
    }

    public boolean isComplete() {
        return false;
    }

    public boolean isDependent() {
        return false;
    }

    public boolean isFundamental() {
        return false;
    }

    /** What an array holds or a pointer or reference points to; null for other types. */
    public TypeRef getElementType() {
        TypeRef type = getCanonical();
        if (type instanceof DelegatingType)
            return ((DelegatingType) type).getTarget();
        return type instanceof ArrayTypeBase ? ((ArrayTypeBase) type).getElement() : null;
    }

    public int getPointerDepth() {
        TypeRef type = getCanonical();
        return type instanceof PointerTypeRef ? 1 + ((PointerTypeRef) type).getTarget().getPointerDepth() : 0;
    }

    public int getArrayDepth() {
        TypeRef type = getCanonical();
        return type instanceof ArrayTypeBase ? 1 + ((ArrayTypeBase) type).getElement().getArrayDepth() : 0;
    }

    /** For an array, its number of dimensions; primitives give their width in bits. */
    public int getRank() {
        return getArrayDepth();
    }

    public boolean isPointer() {
        return getCanonical() instanceof PointerTypeRef;
    }

    /** True for a parameter passed by reference (ref or out). */
    public boolean isByRef() {
        return getCanonical() instanceof ReferenceType;
    }

    /** The kind of a primitive type; null for other types. */
    public DataType getDataType() {
        TypeRef type = getCanonical();
        return type instanceof PrimitiveParamType ? ((PrimitiveParamType) type).getKind() : null;
    }

    public boolean isArrayType() {
        return getCanonical() instanceof ArrayTypeBase;
    }

    public boolean isPrimitive() {
        return getCanonical() instanceof PrimitiveParamType;
    }

    public boolean isNumeric() {
        TypeRef type = getCanonical();
        if (!(type instanceof PrimitiveParamType))
            return false;
        DataType kind = ((PrimitiveParamType) type).getKind();
        return kind.isInteger() || kind.isFloatingPoint();
    }

    public boolean isIntegral() {
        DataType kind = getDataType();
        return kind != null && kind.isInteger();
    }

    /** True for a number or boolean, or a class that derives from System.ValueType (C# structs and enums). */
    public boolean isValueType() {
        TypeRef type = getCanonical();
        if (isNumeric() || getDataType() == DataType.BOOLEAN)
            return true;
        if (type instanceof ClassType)
            for (TypeMeta ancestor : ((ClassType) type).getDefinition().getAncestors())
                if ("System.ValueType".equals(ancestor.getRawName()))
                    return true;
        return false;
    }

    /** True for a class type, seen through names, pointers and references. */
    public boolean isClassType() {
        return getUpperBound() instanceof ClassType;
    }

    /** The class this type names, under pointers, references and arrays; null for other types. */
    public TypeMeta getTypeMeta() {
        TypeRef type = getBaseType();
        return type instanceof ClassType ? ((ClassType) type).getDefinition() : null;
    }

    /** The name of the innermost type, under pointers, references and arrays. */
    public String getBaseName() {
        return getBaseType().getDisplayName();
    }

    /** The simple name of the class this type names; else its display name. */
    public String getName() {
        TypeMeta meta = getTypeMeta();
        return meta != null ? meta.getSimpleName() : getDisplayName();
    }

    /** True for C#'s Nullable of a value type (T?). */
    public boolean isNullable() {
        TypeRef type = getCanonical();
        return type instanceof ClassType && "System.Nullable@1".equals(((ClassType) type).getDefinition().getRawName());
    }

    /** False: a type holds no variadic mark; that is the parameter's REST_PARAM modifier. */
    public boolean isVariadic() {
        return false;
    }

    /** True for a function type or a pointer to one. */
    public boolean isFuncPtr() {
        return functionType() != null;
    }

    public TypeRef getFunctionReturn() {
        return functionType().getReturnType();
    }

    public TypeRef[] getFunctionArgs() {
        return functionType().getParams();
    }

    private FunctionType functionType() {
        TypeRef type = getCanonical();
        if (type instanceof PointerTypeRef)
            type = ((PointerTypeRef) type).getTarget().getCanonical();
        return type instanceof FunctionType ? (FunctionType) type : null;
    }

    /** The innermost type, under pointers, references and arrays. */
    public TypeRef getBaseType() {
        TypeRef type = getCanonical();
        for (TypeRef inner = type.getElementType(); inner != null; inner = type.getElementType())
            type = inner.getCanonical();
        return type;
    }

    /** Width in bits of a primitive kind; -1 where it has none. */
    public static int widthOf(DataType kind) {
        switch (kind) {
            case BOOLEAN: case BYTE: case CHAR: case UCHAR:
                return 8;
            case SHORT: case USHORT: case CHAR16: case UCHAR16: case WCHAR: case UWCHAR: case HALF:
                return 16;
            case INT: case UINT: case FLOAT: case CHAR32: case UCHAR32: case BINARY_INTEGER: case NATURAL:
                return 32;
            case LONG: case ULONG: case LONGLONG: case ULONGLONG: case DOUBLE: case PTR_TYPE: case SIZE_TYPE:
                return 64;
            case INT128: case UINT128: case FLOAT128: case LONGDOUBLE:
                return 128;
            default:
                return -1;
        }
    }

    /** Sizes in bytes of the primitive kinds. */
    public static final class Sizes {
        public int sizeOf(DataType kind) {
            int rank = widthOf(kind);
            return rank < 0 ? -1 : rank / 8;
        }
    }

    public static final Sizes SIZES = new Sizes();

    public static final TypeRef ANY = intern(AnyType.ANY);
    public static final TypeRef UNKNOWN = intern(ListFormula.INSTANCE);
    /** Values the analysis does not look into. */
    public static final TypeRef OPAQUE = UNKNOWN;
    /** The element type of a builtin that takes any element. */
    public static final TypeRef ELEMENT = UNKNOWN;
    /** What a catch that names no type catches, and the type of an exception whose catch is not found. */
    public static final TypeRef DEFAULT_EXCEPTION = ANY;
    public static final TypeRef UNRESOLVED_EXCEPTION = UNKNOWN;
    public static final PrimitiveParamType EMPTY = of(DataType.EMPTY);
    public static final PrimitiveParamType VOID = of(DataType.VOID);
    public static final PrimitiveParamType NULL = of(DataType.NULL);
    public static final PrimitiveParamType BOOLEAN = of(DataType.BOOLEAN);
    public static final PrimitiveParamType BYTE = of(DataType.BYTE);
    public static final PrimitiveParamType CHAR = of(DataType.CHAR);
    public static final PrimitiveParamType SIGNED_CHAR = CHAR;
    public static final PrimitiveParamType UNSIGNED_CHAR = of(DataType.UCHAR);
    public static final PrimitiveParamType SHORT = of(DataType.SHORT);
    public static final PrimitiveParamType UNSIGNED_SHORT = of(DataType.USHORT);
    public static final PrimitiveParamType INT = of(DataType.INT);
    /** The type of a call to a function that is not known, as C's implicit int; its rank is the default width. */
    public static final PrimitiveParamType DEFAULT = INT;
    public static final PrimitiveParamType UNSIGNED_INT = of(DataType.UINT);
    public static final PrimitiveParamType LONG = of(DataType.LONG);
    public static final PrimitiveParamType UNSIGNED_LONG = of(DataType.ULONG);
    public static final PrimitiveParamType LONG_LONG = of(DataType.LONGLONG);
    public static final PrimitiveParamType UNSIGNED_LONG_LONG = of(DataType.ULONGLONG);
    public static final PrimitiveParamType FLOAT = of(DataType.FLOAT);
    public static final PrimitiveParamType DOUBLE = of(DataType.DOUBLE);
    public static final PrimitiveParamType LONG_DOUBLE = of(DataType.LONGDOUBLE);
    public static final PrimitiveParamType POINTER = of(DataType.PTR_TYPE);
    public static final PrimitiveParamType SIZE_T = of(DataType.SIZE_TYPE);
    /** A pointer minus a pointer: signed and as wide as a pointer. */
    public static final PrimitiveParamType POINTER_DIFF = LONG;
    public static final PrimitiveParamType STRING = of(DataType.VARCHAR);
    public static final PrimitiveParamType NUMBER = of(DataType.NUMBER);
    public static final PrimitiveParamType DATE = of(DataType.DATE);
    public static final PrimitiveParamType TIMESTAMP = of(DataType.TIMESTAMP);
    public static final PrimitiveParamType INTERVAL = of(DataType.INTERVAL_YEAR);
    public static final PrimitiveParamType RAW = of(DataType.RAW);
    public static final PrimitiveParamType BLOB = of(DataType.BLOB);
    public static final PrimitiveParamType CLOB = of(DataType.CLOB);
    public static final PrimitiveParamType NCLOB = of(DataType.NCLOB);
    public static final PrimitiveParamType BFILE = of(DataType.BFILE);
    public static final PrimitiveParamType ROWID = of(DataType.ROWID);
    public static final PrimitiveParamType CURSOR = of(DataType.CURSOR);
}
