/*
 * Represents a Java-style type for inference: a named class, a type variable with bounds, a
 * wildcard, or a set of method signatures, each with type arguments and array dimensions.
 * Instances are built through the static factories. The array and bound helpers return copies, and
 * substitute rebuilds the tree with variables replaced. Types can be cyclic through their
 * arguments, so substituteRecursive, format, structurallyEquals and structuralHash each carry an
 * identity map of the nodes on the current path to stop recursion. equals and hashCode are
 * structural, which lets types act as keys in the binding maps that substitute takes.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * java类型
 * 
 * root : of(name) ofParameterized(name, typeArgs) withTypeArguments ofMethods(methods)
 */
public class TypeArgument {

    public static TypeArgument of(String name) {
        // A plain class type with no arguments, not a variable, NORMAL bound kind and zero
        // dimensions.
        return new TypeArgument(name);
    }

    public static TypeArgument ofParameterized(String name, List<TypeArgument> typeArgument) {
        // The argument list is stored as given, not copied, so later changes to that list show in
        // the type.
        return new TypeArgument(name, typeArgument, false);
    }

    /**
     * 复制类型
     */
    public static TypeArgument withTypeArguments(TypeArgument t, List<TypeArgument> typeArguments) {
        // Unlike copy, the new argument list is used as is and every other field is taken over
        // from t.
        return new TypeArgument(t, typeArguments);
    }

    /**
     * The name is null, so format prints the method descriptions instead, and equality compares
     * the method lists.
     */
    public static TypeArgument ofMethods(List<MethodSignature> method) {
        final TypeArgument typeName = new TypeArgument((String) null);
        typeName.methods = method;
        return typeName;
    }

    public static TypeArgument ofVariable(String name) {
        // An unbounded variable. Its bound getters then report a type named null and
        // java.lang.Object.
        return new TypeArgument(name, true);
    }

    /**
     * 创建带上下界的TypeVariable类型
     */
    public static TypeArgument ofBoundedVariable(String name, TypeArgument lower, TypeArgument upper) {
        // Bounds are stored as given. A null bound falls back to the getter's default when read.
        return new TypeArgument(name, true, lower, upper);
    }

    /**
     * 泛型通配符
     */
    public static TypeArgument wildcard() {
        // A null name with WILD, which format prints as "?".
        return new TypeArgument(null, new ArrayList<TypeArgument>(), false, BoundKind.WILD);
    }

    /**
     * 复制类型并设置限定类型
     */
    public static TypeArgument withBoundKind(TypeArgument t, BoundKind boundKind) {
        // Copies through the one-argument constructor, so the argument list is new but its
        // elements are shared with t.
        TypeArgument u = new TypeArgument(t);
        u.boundKind = boundKind;
        return u;
    }

    /**
     * 获取集合的第0个内容
     */
    public static TypeArgument first(List<TypeArgument> ts) {
        // An empty list throws IndexOutOfBoundsException.
        return ts.get(0);
    }

    /**
     * Null for wildcards and method-set types. box, unbox and isNull-style checks that call
     * name.equals need it non-null.
     */
    private String                   name;
    private boolean                  isVariable;
    /**
     * Several constructors keep the caller's list by reference; copy and getTypeArguments make new
     * lists.
     */
    private List<TypeArgument>      typeArguments;
    private int                      arrayDimension      = 0;
    /**
     * Set only by ofMethods and carried along by copies and substitution. When set, format and
     * equality use the methods in place of a plain name.
     */
    private List<MethodSignature>    methods;
    private TypeArgument            lowerBound;
    private TypeArgument            upperBound;
    /**
     * Tells isRecursive to skip this variable. It is copied by the copying constructors and by
     * substituteRecursive for variables.
     */
    private boolean                  flagged             = false;
    /**
     * Every constructor sets it: to a given kind, to NORMAL, or to the source type's kind.
     */
    private BoundKind                boundKind;

    /**
     * Creates a copy of <code>open</code> with the given type arguments.
     */
    protected TypeArgument(TypeArgument open, List<TypeArgument> tn) {
        super();
        this.typeArguments = tn;
        this.name = open.name;
        this.isVariable = open.isVariable;
        this.arrayDimension = open.arrayDimension;
        this.boundKind = open.boundKind;
        this.methods = open.methods;
        this.lowerBound = open.lowerBound;
        this.upperBound = open.upperBound;
        this.flagged = open.flagged;
    }

    /**
     * The argument list is copied, but its elements, methods and bounds are shared.
     */
    protected TypeArgument(TypeArgument other) {
        this.name = other.name;
        this.isVariable = other.isVariable;
        this.typeArguments = new ArrayList<TypeArgument>(other.typeArguments);
        this.arrayDimension = other.arrayDimension;
        this.boundKind = other.boundKind;
        this.methods = other.methods;
        this.lowerBound = other.lowerBound;
        this.upperBound = other.upperBound;
        this.flagged = other.flagged;
    }

    protected TypeArgument(String name, boolean isVariable, TypeArgument lower,
                       TypeArgument upper) {
        super();
        this.name = name;
        this.isVariable = isVariable;
        // Starts with no arguments, and flagged stays false until setFlagged is called.
        this.typeArguments = new ArrayList<TypeArgument>();
        this.arrayDimension = 0;
        this.boundKind = BoundKind.NORMAL;
        this.methods = null;
        this.lowerBound = lower;
        this.upperBound = upper;
    }

    protected TypeArgument(String name, boolean isVariable) {
        this(name, new ArrayList<TypeArgument>(), isVariable);
    }

    protected TypeArgument(String name) {this(name, new ArrayList<TypeArgument>(), false);}

    protected TypeArgument(String name, List<TypeArgument> typeArguments, boolean isVariable) {
        this(name, typeArguments, isVariable, BoundKind.NORMAL);
    }

    /**
     * 可以实例化JavaType的起点
     */
    protected TypeArgument(String name, List<TypeArgument> typeArguments, boolean isVariable, BoundKind boundKind) {
        super();
        this.name = name;
        // The list is kept by reference, so factories that pass a new ArrayList give the type a
        // private list.
        this.typeArguments = typeArguments;
        this.isVariable = isVariable;
        this.boundKind = boundKind;
    }

    public TypeArgument copy() {
        return new TypeArgument(this);
    }

    /**
     * Flagged types will not participate in type capture
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * A missing lower bound reads as a type named "null", a missing upper bound as
     * java.lang.Object. Each call returns a new object.
     */
    public TypeArgument getLowerBound() {
        if (this.lowerBound == null)
            return new TypeArgument("null");
        else
            return this.lowerBound;
    }

    public TypeArgument getUpperBound() {
        if (this.upperBound == null)
            return new TypeArgument("java.lang.Object");
        else
            return this.upperBound;
    }
    
    /**
     * Needs a name, zero array dimensions, and a non-null result from DataType.fromName.
     */
    public boolean isResolvedClass() {
        if (this.getName() == null || this.getArrayDimension() != 0)
            return false;
        
        // DataType.fromName alone decides which names count as known classes.
        if(DataType.fromName(this.getName()) != null)
            return true;
        
        return false;
    }
    
    /**
     * Same as isResolvedClass, but requires at least one array dimension.
     */
    public boolean isResolvedArray() {
        // Differs from isResolvedClass only in the dimension test: for a name that fromName knows,
        // String is a class and String[] an array.
        if (this.getName() == null || this.getArrayDimension() <= 0)
            return false;
        
        if(DataType.fromName(this.getName()) != null)
            return true;
        
        return false;
    }
    
    public boolean isNull() {
        // Matches the type named null, which unbox, box and getLowerBound produce.
        return "null".equals(this.getName());
    }
    
    /**
     * 只做了NULL,引用型的包装类的处理
     */
    public TypeArgument unbox() {
        // The name must be non-null, so wildcards and method-set types throw here. Any name not
        // listed gives null, and "null" maps to itself. The result has no array dimension or bound
        // kind.
        if(name.equals("java.lang.Integer")) {
            return new TypeArgument("int");
        }
        if(name.equals("java.lang.Byte")) {
            return new TypeArgument("byte");
        }
        if(name.equals("java.lang.Short")) {
            return new TypeArgument("short");
        }
        if(name.equals("java.lang.Boolean")) {
            return new TypeArgument("boolean");
        }
        if(name.equals("java.lang.Long")) {
            return new TypeArgument("long");
        }
        if(name.equals("java.lang.Float")) {
            return new TypeArgument("float");
        }
        if(name.equals("java.lang.Double")) {
            return new TypeArgument("double");
        }
        if(name.equals("java.lang.Character")) {
            return new TypeArgument("char");
        }
        if(name.equals("java.lang.Void")) {
            return new TypeArgument("void");
        }
        if(name.equals("null")) {
            return new TypeArgument("null");
        }
        return null;
    }
    
    /**
     * 只做了基本类型的处理
     */
    public TypeArgument box() {
        // As in unbox, the name must not be null. Names outside the primitive list give null, and
        // the lookup uses the name alone, so int[] boxes to java.lang.Integer with no dimensions.
        if(name.equals("int")) {
            return new TypeArgument("java.lang.Integer");
        }
        if(name.equals("byte")) {
            return new TypeArgument("java.lang.Byte");
        }
        if(name.equals("short")) {
            return new TypeArgument("java.lang.Short");
        }
        if(name.equals("boolean")) {
            return new TypeArgument("java.lang.Boolean");
        }
        if(name.equals("long")) {
            return new TypeArgument("java.lang.Long");
        }
        if(name.equals("float")) {
            return new TypeArgument("java.lang.Float");
        }
        if(name.equals("double")) {
            return new TypeArgument("java.lang.Double");
        }
        if(name.equals("char")) {
            return new TypeArgument("java.lang.Character");
        }
        if(name.equals("void")) {
            return new TypeArgument("java.lang.Void");
        }
        if(name.equals("null")) {
            return new TypeArgument("null");
        }
        return null;
    }
    
    public boolean isCapture() {
        // Returns false for every instance of this class.
        return false;
    }

    /**
     * A bare wildcard has no type to keep, so it gives null; anything else is copied with NORMAL.
     */
    public TypeArgument withoutBoundKind() {
        if (boundKind == BoundKind.WILD)
            return null;

        TypeArgument a = new TypeArgument(this);
        a.setBoundKind(BoundKind.NORMAL);
        return a;
    }

    public List<MethodSignature> getMethods() {
        return methods;
    }

    public boolean hasMethods() {
        // True for types built by ofMethods, and for copies and substitutions of them.
        return methods != null;
    }

    public boolean isVariable() {
        return isVariable;
    }

    protected void setBoundKind(BoundKind boundKind) {
        this.boundKind = boundKind;
    }

    public BoundKind getBoundKind() {
        return boundKind;
    }

    public boolean hasBound() {
        // WILD, EXTENDS and SUPER all count as bounded; only NORMAL does not.
        return boundKind != BoundKind.NORMAL;
    }

    /**
     * 类型参数（递归）中是否含有未标记的类型变量
     */
    private boolean hasRecursiveBound(IdentityHashMap<TypeArgument, TypeArgument> parents) {
        // A node already on the path counts as no hit, so a cycle back to an ancestor ends that
        // branch.
        if (parents.containsKey(this))
            return false;

        // The path map is copied for each node, so siblings do not see each other's entries; only
        // ancestors stop the search.
        IdentityHashMap<TypeArgument, TypeArgument> newParents = new IdentityHashMap<TypeArgument, TypeArgument>();
        newParents.putAll(parents);
        newParents.put(this, this);
        for (TypeArgument param : typeArguments) {
            // Only arguments are tested, never the root itself. List<T> with an unflagged T gives
            // true, a bare T gives false, and Map<K, List<T>> gives true through the nested call.
            if (param.isVariable() && !param.isFlagged())
                return true;
            if(param.hasRecursiveBound(newParents)) {
            	return true;
            }
        }

        return false;
    }

    public boolean isRecursive() {
        return hasRecursiveBound(new IdentityHashMap<TypeArgument, TypeArgument>());
    }

    public TypeArgument substituteOne(TypeArgument from, TypeArgument to) {
        final Map<TypeArgument, TypeArgument> map = new LinkedHashMap<TypeArgument, TypeArgument>();
        // A binding with one entry. from is matched structurally, so its bound kind, bounds and
        // flag do not matter.
        map.put(from, to);
        return substitute(map);
    }

    /**
     * String[] plus int[][] gives String[][][]; only this type's name and arguments are kept.
     */
    public TypeArgument plusArrayDimensions(TypeArgument another) {
        TypeArgument newJavaType = this.copy();
        newJavaType.setArrayDimension(this.getArrayDimension() + another.getArrayDimension());
        return newJavaType;
    }

    public TypeArgument withoutArrayDimensions() {
        TypeArgument newJavaType = this.copy();
        // int[][] becomes int; every other field is copied.
        newJavaType.setArrayDimension(0);
        return newJavaType;
    }

    /**
     * Never goes below zero; a non-array type comes back as a plain copy.
     */
    public TypeArgument minusArrayDimension() {
        TypeArgument newJavaType = this.copy();
        // int[][] gives int[], and int gives an equal copy.
        if (this.getArrayDimension() > 0)
            newJavaType.setArrayDimension(this.getArrayDimension() - 1);
        return newJavaType;
    }

    public TypeArgument substitute(Map<TypeArgument, TypeArgument> map) {
        // Starts with an empty path map, so cycle tracking begins at this node.
        final TypeArgument substituted = substituteRecursive(new IdentityHashMap<TypeArgument, TypeArgument>(), map);
        return substituted;
    }

    public TypeArgument substituteByName(Map<String, TypeArgument> typeNameMap) {
        Map<TypeArgument, TypeArgument> nameToTypeMap = new LinkedHashMap<TypeArgument, TypeArgument>();
        for (Map.Entry<String, TypeArgument> entry : typeNameMap.entrySet()) {
            // Each name becomes an unbounded variable key. Because equality ignores bounds and
            // flag, and lookup strips dimensions, the key matches any variable node of that name
            // with no type arguments.
            nameToTypeMap.put(ofVariable(entry.getKey()), entry.getValue());
        }

        return this.substitute(nameToTypeMap);
    }
    
    /**
     * Lists and bounds are shared by reference, so later changes through either type show in both.
     */
    public void assignFrom(TypeArgument another) {
        this.name = another.name;
        this.isVariable = another.isVariable;
        this.typeArguments = another.typeArguments;
        this.arrayDimension = another.arrayDimension;
        this.boundKind = another.boundKind;
        this.methods = another.methods;
        this.lowerBound = another.lowerBound;
        this.upperBound = another.upperBound;
        this.flagged = another.flagged;
    }

    /**
     * 添加泛型信息的数据拷贝，是单纯的递归机制；父节点不同，子节点也不同
     */
    public TypeArgument substituteRecursive(IdentityHashMap<TypeArgument, TypeArgument> parents, Map<TypeArgument, TypeArgument> binding) {
        // A node already being substituted higher on the path returns its half-built replacement,
        // which closes the cycle in the result.
        if (parents.containsKey(this)) {
            return parents.get(this);
        }
        
        // Binding keys are matched without array dimensions, so a binding for T also applies to
        // T[].
        final TypeArgument withoutArrayDimensions = this.withoutArrayDimensions();
        if (binding.containsKey(withoutArrayDimensions)) {
            TypeArgument value = binding.get(withoutArrayDimensions);
            if(this.getArrayDimension() == 0) {
                // A plain match returns the bound value itself, shared with the map, not a copy.
                return value;
            } else {
                value = new TypeArgument(value);
                // Dimensions add up: T[] with T bound to int[] copies int[] and gives int[][].
                value.setArrayDimension(value.getArrayDimension() + this.getArrayDimension());
                return value;
            }
                
        }
        // An unbound variable is rebuilt with both bounds substituted. A variable without bounds
        // comes back with explicit bounds named null and java.lang.Object, because of the getters'
        // defaults.
        if (isVariable()) {
            TypeArgument typeName = TypeArgument.ofBoundedVariable(
                    getName(),
                    getLowerBound().substitute(binding),
                    getUpperBound().substitute(binding));
            typeName.setFlagged(this.isFlagged());
            return typeName;
        }

        final List<TypeArgument> substitutedParams = new ArrayList<TypeArgument>();
        // The argument list is handed to the new node empty and filled afterwards. This is so the
        // node can be registered as a parent first, and a cycle back to this type then resolves to
        // the new node.
        TypeArgument substituted = new TypeArgument(name, substitutedParams, false);
        
        // 父节点
        final IdentityHashMap<TypeArgument, TypeArgument> newParents = new IdentityHashMap<TypeArgument, TypeArgument>();
        newParents.putAll(parents);
        // Parents are copied per branch, so only the path from the root counts. The same type
        // reached through two separate arguments is substituted twice.
        newParents.put(this, substituted);
        for (TypeArgument param : typeArguments) {
            substitutedParams.add(param.substituteRecursive(newParents, binding));
        }
        // Bound kind, dimensions and methods are copied after the arguments are filled. Bounds and
        // the flag are not carried over for non-variable types.
        substituted.setBoundKind(boundKind);
        substituted.setArrayDimension(getArrayDimension());
        substituted.methods = methods;
        
        return substituted;
    }

    /**
     * Formats the type; a type already being formatted is printed as #self.
     */
    private String format(IdentityHashMap<TypeArgument, Boolean> labelled) {
        if (labelled.containsKey(this))
            return "#self";

        final StringBuilder builder = new StringBuilder();
        // NORMAL adds no prefix.
        switch (boundKind) {
            case EXTENDS:
                builder.append("? extends ");
                break;
            case SUPER:
                builder.append("? super ");
                break;
            case WILD:
                builder.append("?");
                break;
        }

        if (isVariable) {
            // A variable prints its name in angle brackets, so T prints as <T>.
            builder.append("<").append(name).append(">");
        } else if (hasMethods()) {
            final List<String> methodNames = new ArrayList<String>();
            // Each method adds its describe() text, and the texts are joined with commas.
            for (MethodSignature method : methods)
                methodNames.add(method.describe());
            builder.append(StringUtils.join(methodNames, ", "));
        } else {
            // A bare wildcard prints only "?"; EXTENDS and SUPER are followed by the name, as in
            // "? extends java.lang.Number".
            if (boundKind != BoundKind.WILD)
                builder.append(name);
        }

        // Use the labelled map to ensure we don't go recursive
        if (!typeArguments.isEmpty()) {
            final IdentityHashMap<TypeArgument, Boolean> newLabelled = new IdentityHashMap<TypeArgument, Boolean>();
            newLabelled.putAll(labelled);
            newLabelled.put(this, true);

            List<String> paramNames = new ArrayList<String>();
            for (TypeArgument param : typeArguments)
                paramNames.add(param.format(newLabelled));

            // Variables print in angle brackets, so Map over K and V formats as
            // "java.util.Map<<K>, <V>>".
            builder.append("<").append(ListJoiner.join(paramNames, ", "))
                    .append(">");
        }
        // One [] is added per dimension, after the arguments: List over String with two dimensions
        // prints List<String>[][].
        for (int i = 0; i < arrayDimension; i++)
            builder.append("[]");
        return builder.toString();
    }

    /**
     * Only spaces change: "? extends X" becomes "?_extends_X".
     */
    public String toIdentifier() {
        return toString().replace(' ', '_');
    }

    public String toString() {
        return format(new IdentityHashMap<TypeArgument, Boolean>());
    }

    public void setArrayDimension(int arrayDimension) {
        this.arrayDimension = arrayDimension;
    }

    public int getArrayDimension() {
        return arrayDimension;
    }

    /**
     * 当前类型或其类型参数（递归）是否引用了给定的类型参数
     */
    public boolean referencesTypeParameter(Collection<TypeParameter> typeParameters) {
        // Matches by name against this type first, then descends into the arguments. Bounds and
        // methods are not searched.
        for (TypeParameter param : typeParameters)
            if (param.getName().equals(getName()))
                return true;
        for (TypeArgument param : typeArguments)
            if (param.referencesTypeParameter(typeParameters))
                return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof TypeArgument) {
            final TypeArgument that = (TypeArgument) o;
            // Each call starts with an empty map of labelled pairs.
            return this.structurallyEquals(new IdentityHashMap<TypeArgument, Boolean>(), that);
        }
        return false;
    }

    /**
     * Both sides are labelled, and a pair already seen on this path counts as equal. Compared are
     * arguments, runtime class, isVariable, methods, name and array dimension. Bound kind, bounds
     * and the flag are not compared, so "? extends X" equals X.
     */
    public boolean structurallyEquals(IdentityHashMap<TypeArgument, Boolean> labelled, TypeArgument that) {
        boolean ret = true;

        final IdentityHashMap<TypeArgument, Boolean> newLabelled = new IdentityHashMap<TypeArgument, Boolean>();
        newLabelled.putAll(labelled);

        // Prevent infinite recursion if they're matching parameters of the same types in the tree on either side
        if (newLabelled.containsKey(this) && newLabelled.containsKey(that))
            return true;

        newLabelled.put(this, true);
        newLabelled.put(that, true);

        // Arguments are compared first, and a size mismatch fails without looking at the other
        // fields.
        if (this.typeArguments.size() == that.typeArguments.size())
            for (int i = 0; i < typeArguments.size() && ret; i++) {
                ret = ret && this.typeArguments.get(i).structurallyEquals(newLabelled, that.typeArguments.get(i));
            }
        else
            ret = false;

        // getClass keeps instances of different subclasses apart even when all their fields agree.
        if (ret)
            ret = ret && getClass() == that.getClass();
        if (ret)
            ret = ret && this.isVariable == that.isVariable;
        if (ret)
            if (this.methods == null)
                ret = that.methods == null;
            else
                ret = this.methods.equals(that.methods);
        // Two null names, as in two method-set types or two wildcards, count as equal here.
        if (ret)
            if (this.getName() == null)
                ret = that.getName() == null;
            else
                ret = this.getName().equals(that.getName());
        if (ret)
            ret = this.arrayDimension == that.arrayDimension;

        return ret;
    }

    /**
     * Labelled nodes contribute 0 so cyclic types terminate. It hashes the same fields that
     * structurallyEquals compares, keeping equal types in the same bucket.
     */
    public int structuralHash(IdentityHashMap<TypeArgument, Boolean> labelled) {
        if (labelled.containsKey(this))
            return 0;

        int result = 889;
        result += result * 17 + Boolean.valueOf(isVariable).hashCode();
        result += result * 12 + Integer.valueOf(arrayDimension).hashCode();

        if (methods != null)
            result += methods.hashCode();

        if (this.getName() != null)
            result += result * 11 + this.getName().hashCode();

        IdentityHashMap<TypeArgument, Boolean> newLabelled = new IdentityHashMap<TypeArgument, Boolean>();
        newLabelled.putAll(labelled);
        newLabelled.put(this, true);

        // Argument order matters, because each argument's hash is folded into the running result
        // in turn.
        for (TypeArgument param : typeArguments)
            result += result * 13 + param.structuralHash(newLabelled);
        return result;
    }

    @Override
    public int hashCode() {
        // Recomputed on every call by walking the whole argument tree. Types are mutable, so a
        // type changed through setArrayDimension or assignFrom after going into a hash map is no
        // longer found there.
        return structuralHash(new IdentityHashMap<TypeArgument, Boolean>());
    }

    public String getName() {
        // Null for wildcards and method-set types.
        return name;
    }

    /**
     * A copy; adding to it leaves this type unchanged.
     */
    public List<TypeArgument> getTypeArguments() {
        return new ArrayList<TypeArgument>(typeArguments);
    }
}
