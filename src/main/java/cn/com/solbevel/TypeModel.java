/*
 * Models types as chains of layers: qualifier layers (UnaryType), array layers (WrappedArray) and
 * aliases (NamedType) wrap an innermost class, primitive, function, type-variable, wildcard or
 * unknown type. Nearly every factory and wrapping method goes through intern, so one shared static
 * LinkedHashMap keeps a single instance for each set of equal types. The built-in constants are
 * interned the same way while the class initialises. The query methods each walk the chain
 * differently, skipping different kinds of layer, so check which layers a walker looks through
 * before replacing one query with another. Subclasses supply substitution, rebasing, printing and
 * element access.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.solbevel.util.CompareUtils;

/**
 * Base of all type representations. Most factories intern, so equal types are usually the same
 * instance. Several equals methods compare components by identity.
 */
public abstract class TypeModel {

    /**
     * Keeps every array, pointer and reference layer and replaces the innermost type with the
     * class. An unsized array of X becomes an unsized array of cls.
     */
    public TypeModel withOwner(ClassSymbol cls) {
        // The type arguments are null here, so generic arguments on the old innermost type are not
        // carried into the result.
        return rebase(ofParameterized(cls, null));
    }

    public TypeModel getCanonical() {
        return this;
    }

    /**
     * Goes through unwrap, so qualifiers, array layers and aliases are left out of the text.
     */
    @Deprecated
    public String describe() {
        return unwrap().toString();
    }

    /**
     * This drops the built-in constants too. Interning an equal type afterwards stores a new
     * instance that is not identical to the constant fields.
     */
    public static void clearTypeCache() {
        // The static block never runs again, so after a clear anyType is no longer cached until it
        // is interned again. Any collection taken earlier from allCached is left empty.
        typeCache.clear();
    }

    // Returns the cached instance equal to the given type, caching it if absent
    public static <T extends TypeModel> T intern(T type) {
        // Lookup uses the type's equals and hashCode, so subclasses must keep them consistent for
        // equal types to merge. The returned object may be an earlier instance, in which case the
        // argument is dropped.
        TypeModel found = typeCache.get(type);
        if (found != null)
            return (T) found;
        // The first instance stored for a key becomes the canonical one, and later equal instances
        // map to it.
        typeCache.put(type, type);
        return type;
    }

    public static TypeModel ofClass(ClassSymbol cls) {
        return ofParameterized(cls, null);
    }

    public static TypeModel ofParameterized(ClassSymbol cls, List<TypeArgument> typeArgs) {
        // Because the result is interned, two calls with equal arguments return the same instance.
        return intern(new ClassTypeModel(cls, typeArgs));
    }

    public static PrimitiveType ofPrimitive(DataType t) {
        return intern(new PrimitiveType(t));
    }

    public static FunctionTypeModel ofMethod(MethodInfo method) {
        // Takes the method's raw return type, parameter types, static flag and varargs flag, so
        // methods with equal signatures share one function type.
        return intern(new FunctionTypeModel(method.getRawReturnType(), method.getParameterTypes(), method.isStaticContext(), method.isVarargs()));
    }

    public static TypeVariable ofNamed(String name) {
        return intern(new TypeVariable(name));
    }

    public static WildcardType ofWildcard() {
        return intern(new WildcardType());
    }

    public static WildcardType ofBounded(WildcardBound bnd, TypeModel arg) {
        return intern(new WildcardType(bnd, arg));
    }

    public static FunctionTypeModel ofSignature(TypeModel retType, TypeModel[] params) {
        // Builds a signature that is neither static nor varargs.
        return ofSignatureFlags(retType, params, false, false);
    }

    public static FunctionTypeModel ofSignatureFlags(TypeModel retType, TypeModel[] params, boolean ctxStatic, boolean isVarargs) {
        return intern(new FunctionTypeModel(retType, params, ctxStatic, isVarargs));
    }

    public static FunctionSet ofAlternatives(FunctionTypeModel[] alts) {
        return intern(new FunctionSet(alts));
    }

    public NamedType alias(String name) {
        // The alias targets this type. unwrap and countQualifiers look through it, while
        // countArrayDims, countLayers and endsInQualifier stop at it.
        return intern(new NamedType(name, this));
    }

    public PointerTypeModel asPointer() {
        return intern(new PointerTypeModel(this));
    }

    public ReferenceTypeModel asReference() {
        return intern(new ReferenceTypeModel(this));
    }

    public WrappedArray asArray() {
        return intern(new UnboundedArray(this));
    }

    /**
     * Not interned, unlike the other wrapping factories.
     */
    public IndexedArray withDimension(int size) {
        // Each call makes a distinct object, so two sized arrays of the same size are not the same
        // instance.
        return new IndexedArray(this, size);
    }

    /**
     * Declared before the constants below so it exists when their initializers call ofPrimitive.
     */
    private static final LinkedHashMap<TypeModel, TypeModel> typeCache = new LinkedHashMap<>();

    /**
     * This constant is built without a factory, and the static block puts it into the cache by
     * hand.
     */
    public static final TypeModel anyType = UnknownTypeModel.INSTANCE;

    /**
     * Each primitive constant is interned here while the class initialises, which is why the cache
     * has to exist first.
     */
    public static final PrimitiveType voidType = ofPrimitive(DataType.VOID);

    public static final PrimitiveType nullType = ofPrimitive(DataType.NULL);

    public static final PrimitiveType intType = ofPrimitive(DataType.INT);

    public static final PrimitiveType shortType = ofPrimitive(DataType.SHORT);

    public static final PrimitiveType longType = ofPrimitive(DataType.LONG);

    public static final PrimitiveType longLongType = ofPrimitive(DataType.LONGLONG);

    public static final PrimitiveType byteType = ofPrimitive(DataType.BYTE);

    public static final PrimitiveType charType = ofPrimitive(DataType.CHAR);

    public static final PrimitiveType booleanType = ofPrimitive(DataType.BOOLEAN);

    public static final PrimitiveType doubleType = ofPrimitive(DataType.DOUBLE);

    public static final PrimitiveType longDoubleType = ofPrimitive(DataType.LONGDOUBLE);

    public static final PrimitiveType floatType = ofPrimitive(DataType.FLOAT);

    public static final PrimitiveType numberType = ofPrimitive(DataType.NUMBER);

    public static final PrimitiveType dateType = ofPrimitive(DataType.DATE);

    public static final PrimitiveType timestampType = ofPrimitive(DataType.TIMESTAMP);

    public static final PrimitiveType intervalYearType = ofPrimitive(DataType.INTERVAL_YEAR);

    public static final PrimitiveType bfileType = ofPrimitive(DataType.BFILE);

    public static final PrimitiveType rowidType = ofPrimitive(DataType.ROWID);

    public static final PrimitiveType blobType = ofPrimitive(DataType.BLOB);

    public static final PrimitiveType clobType = ofPrimitive(DataType.CLOB);

    public static final PrimitiveType nclobType = ofPrimitive(DataType.NCLOB);

    public static final PrimitiveType rawType = ofPrimitive(DataType.RAW);

    public static final PrimitiveType cursorType = ofPrimitive(DataType.CURSOR);

    public static final PrimitiveType ucharType = ofPrimitive(DataType.UCHAR);

    public static final PrimitiveType uintType = ofPrimitive(DataType.UINT);

    public static final PrimitiveType ushortType = ofPrimitive(DataType.USHORT);

    public static final PrimitiveType ulongType = ofPrimitive(DataType.ULONG);

    public static final PrimitiveType ulonglongType = ofPrimitive(DataType.ULONGLONG);

    public static final PrimitiveType ptrType = ofPrimitive(DataType.PTR_TYPE);

    public static final PrimitiveType sizeType = ofPrimitive(DataType.SIZE_TYPE);

    static {
        // This block runs after every constant above, because static initialisers run in the order
        // they are written. The primitives re-put here are already mapped to themselves, so their
        // entries do not change. The new effect is to register anyType, which is appended after
        // all the primitives.
        typeCache.put(anyType, anyType);
        typeCache.put(voidType, voidType);
        typeCache.put(nullType, nullType);
        typeCache.put(intType, intType);
        typeCache.put(shortType, shortType);
        typeCache.put(longType, longType);
        typeCache.put(byteType, byteType);
        typeCache.put(charType, charType);
        typeCache.put(booleanType, booleanType);
        typeCache.put(doubleType, doubleType);
        typeCache.put(floatType, floatType);
    }

    @Deprecated
    public TypeModel adjustDims(int arrayDepth, int pointerDepth, int[] knownSizes) {
        // Pointer layers are added innermost. Array layers are then added from the last dimension
        // back, so knownSizes[0] ends up outermost, and a missing or negative size gives an
        // unsized layer. Example: arrayDepth 2, pointerDepth 1 and knownSizes {3} first add the
        // pointer. For j=1 the array is too short, so an unsized array is added. For j=0 that is
        // wrapped in a size-3 array.
        TypeModel ceiling = this;
        for (int i = 0; i < pointerDepth; i++)
            ceiling = ceiling.asPointer();
        for (int j = arrayDepth - 1; j >= 0; j--) {
            if (knownSizes != null && knownSizes.length > j && knownSizes[j] >= 0) {
                ceiling = ceiling.withDimension(knownSizes[j]);
            } else {
                ceiling = ceiling.asArray();
            }
        }
        return ceiling;
    }

    @Deprecated
    public boolean isPrimitive() {
        return unwrap() instanceof PrimitiveType;
    }

    @Deprecated
    public boolean isClassType() {
        return unwrap() instanceof ClassTypeModel;
    }

    public boolean isNamedType() {
        // The test is for TypeVariable after unwrapping, and aliases are looked through. An alias
        // of a class type therefore gives false.
        return unwrap() instanceof TypeVariable;
    }

    @Deprecated
    public boolean isFunctionType() {
        return unwrap() instanceof FunctionTypeModel;
    }

    @Deprecated
    public boolean isAlternativeType() {
        return unwrap() instanceof FunctionSet;
    }

    // Strips qualifiers, array layers and aliases down to the underlying type
    @Deprecated
    public TypeModel unwrap() {
        TypeModel ref = this;
        // Each pass peels one layer, and the loop ends only at a type that is not a qualifier, an
        // array or an alias. Example: an alias of an unsized array of intType, with UnaryType
        // layers on top, reduces to intType.
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                continue;
            }
            if (ref instanceof WrappedArray) {
                ref = ((WrappedArray) ref).component;
                continue;
            }
            if (!(ref instanceof NamedType)) {
                // Kinds outside the known set are reported but still returned.
                if (!(ref instanceof ClassTypeModel) && !(ref instanceof PrimitiveType) && !(ref instanceof FunctionTypeModel) && !(ref instanceof UnknownTypeModel) && !(ref instanceof FunctionSet) && !(ref instanceof TypeVariable) && !(ref instanceof WildcardType))
                    CompareUtils.reportUnknownType(ref);
                return ref;
            }
            // An alias is replaced by its target, and the walk continues from there.
            ref = ((NamedType) ref).type;
        }
    }

    @Deprecated
    public DataType getPrimitive() {
        TypeModel ref = unwrap();
        if (ref instanceof PrimitiveType)
            return ((PrimitiveType) ref).kind;
        return null;
    }

    public List<TypeArgument> getTypeArguments() {
        // This returns null both for non-class types and for class types built with null
        // arguments, such as ofClass results.
        TypeModel ref = unwrap();
        if (ref instanceof ClassTypeModel)
            return ((ClassTypeModel) ref).typeArgs;
        return null;
    }

    public ClassSymbol getOwnerClass() {
        TypeModel ref = unwrap();
        if (ref instanceof ClassTypeModel)
            return ((ClassTypeModel) ref).owner;
        // The unknown type maps to the shared unknown class, not null.
        if (ref instanceof UnknownTypeModel)
            return UnknownClassInfo.INSTANCE;
        return null;
    }

    public TypeVariable asNamed() {
        TypeModel ref = unwrap();
        if (ref instanceof TypeVariable)
            return (TypeVariable) ref;
        return null;
    }

    @Deprecated
    public TypeModel getFunctionReturn() {
        TypeModel ref = unwrap();
        if (ref instanceof FunctionTypeModel)
            return ((FunctionTypeModel) ref).returnType;
        return null;
    }

    @Deprecated
    public TypeModel[] getFunctionArgs() {
        TypeModel ref = unwrap();
        if (ref instanceof FunctionTypeModel)
            return ((FunctionTypeModel) ref).params;
        return null;
    }

    /**
     * Counts only qualifier layers, looking through arrays and aliases.
     */
    @Deprecated
    public int countQualifiers() {
        // Example: a UnaryType over an unsized array over another UnaryType over intType counts 2,
        // because the array layer is skipped without counting.
        int count = 0;
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                count++;
                continue;
            }
            if (ref instanceof WrappedArray) {
                ref = ((WrappedArray) ref).component;
                continue;
            }
            if (!(ref instanceof NamedType)) {
                return count;
            }
            ref = ((NamedType) ref).type;
        }
    }

    /**
     * Counts array layers through qualifiers but stops at an alias.
     */
    @Deprecated
    public int countArrayDims() {
        // Example: an unsized array of an alias of a sized array counts 1, because the walk ends
        // at the alias.
        int count = 0;
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                continue;
            }
            if (ref instanceof WrappedArray) {
                ref = ((WrappedArray) ref).component;
                count++;
                continue;
            }
            break;
        }
        return count;
    }

    /**
     * True when the first layer that is neither a qualifier nor an alias is an array.
     */
    @Deprecated
    public boolean endsInArray() {
        // Example: a UnaryType over an alias of an unsized array gives true. An array over a
        // qualifier also gives true, because the array is met first.
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                continue;
            }
            if (ref instanceof NamedType) {
                ref = ((NamedType) ref).type;
                continue;
            }
            break;
        }
        return ref instanceof WrappedArray;
    }

    /**
     * True when a qualifier appears before anything other than array layers. Aliases are not
     * looked through.
     */
    @Deprecated
    public boolean endsInQualifier() {
        // Example: an unsized array of a UnaryType gives true. An alias of a UnaryType gives
        // false, because the loop stops at the alias.
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType)
                return true;
            if (ref instanceof WrappedArray) {
                ref = ((WrappedArray) ref).component;
                continue;
            }
            break;
        }
        return false;
    }

    @Deprecated
    public boolean isArrayOrQualifier() {
        // Only the outermost layer is checked here.
        return (this instanceof WrappedArray || this instanceof UnaryType);
    }

    // Size of the array layer at the given depth, -1 if unsized, or the layer count if shallower
    @Deprecated
    public int getIndexAt(int pos) {
        // pos counts only array layers from the outside; qualifier layers are skipped and not
        // counted. Example: a size-5 array of an unsized array returns 5 for pos 0 and -1 for pos
        // 1. For pos 2 it runs out of layers and returns 2, a layer count that can look the same
        // as a real size.
        int i = 0;
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                continue;
            }
            if (ref instanceof WrappedArray) {
                if (i == pos) {
                    if (ref instanceof IndexedArray)
                        return ((IndexedArray) ref).index;
                    return -1;
                }
                ref = ((WrappedArray) ref).component;
                i++;
                continue;
            }
            break;
        }
        return i;
    }

    /**
     * Peels at most depth + 1 qualifier or array layers, so depth 0 removes one. Stops early at
     * anything else.
     */
    @Deprecated
    public TypeModel unwrapDepth(int depth) {
        // Example: depth 1 on a UnaryType over an unsized array over intType removes both layers
        // and returns intType. A negative depth removes nothing.
        TypeModel ref = this;
        for (int i = 0; i < depth + 1; i++) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
                continue;
            }
            if (ref instanceof WrappedArray) {
                ref = ((WrappedArray) ref).component;
                continue;
            }
            break;
        }
        return ref;
    }

    /**
     * Counts qualifier and array layers together, without looking through aliases.
     */
    @Deprecated
    public int countLayers() {
        // The count goes up after each layer is peeled, and an alias ends the walk. Example: a
        // UnaryType over a sized array over intType gives 2.
        int count = 0;
        TypeModel ref = this;
        while (true) {
            if (ref instanceof UnaryType) {
                ref = ((UnaryType) ref).inner;
            } else {
                if (!(ref instanceof WrappedArray))
                    break;
                ref = ((WrappedArray) ref).component;
            }
            count++;
        }
        return count;
    }

    @Deprecated
    public String getQualifiedName() {
        // Class types and the unknown type give their owner's name. Any other type goes through
        // getPrimitive, which returns null for non-primitives, and that null is passed straight to
        // getTypeName.
        ClassSymbol cls = getOwnerClass();
        return (cls != null) ? cls.getName() : ExpressionNames.getTypeName(getPrimitive());
    }

    /**
     * The alias check looks at this type itself, not at the unwrapped one.
     */
    @Deprecated
    public String getSimpleName() {
        ClassSymbol cls = getOwnerClass();
        // Class types use the binary name here, where getQualifiedName uses getName.
        return (cls != null) ? cls.getBinaryName() : ((this instanceof NamedType) ? ((NamedType) this).name : ExpressionNames.getTypeName(getPrimitive()));
    }

    /**
     * A live view of the cache.
     */
    public static Collection<TypeModel> allCached() {
        // Iteration follows insertion order, so the primitives interned during field setup come
        // first and anyType comes after them. Interning while iterating this view changes the map
        // underneath it, and the map then throws ConcurrentModificationException.
        return typeCache.values();
    }

    public abstract TypeModel substitute(Map<String, TypeModel> paramMap);

    public abstract TypeArgument toArgument();

    /**
     * withOwner calls this with the interned raw class type, which replaces the innermost type.
     */
    protected abstract TypeModel rebase(TypeModel paramTypeRef);

    @Override
    public abstract String toString();

    public abstract TypeModel getElementType();

    public abstract String toSourceString();
}
