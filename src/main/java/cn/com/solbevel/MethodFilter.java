/*
 * Decides whether a function descriptor falls within a rule's scope. It tests the function's name,
 * parameter and return types, modifiers, annotations, and declaring package and class against
 * optional patterns. matches tries the function itself, then any grouped functions, then, when
 * enabled, the methods it overrides. A signature hit counts only if none of the alternative
 * filters also matches the function. equals, hashCode and compareWith compare filters field by
 * field.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MethodFilter implements ContextFilter{
    protected StringMatcher packagePattern = null;
    protected StringMatcher classPattern = null;
    /**
     * A null name pattern accepts any name. See matchesSignature for the constructor case when a
     * set pattern does not match.
     */
    protected StringMatcher namePattern = null;
    private LabelCheck classAnnotation = null;
    private LabelCheck methodAnnotation = null;
    private TypeDescriptor[] paramPatterns = null;
    private TypeDescriptor returnPattern = null;
    /**
     * A value of -1 in both fields means no extra-argument range. matchesSignature shows how a set
     * range widens the allowed parameter count.
     */
    private int varargsMin = -1;
    private int varargsMax = -1;
    /**
     * When true, the parameter count has no upper bound, whatever varargsMax says.
     */
    private boolean varargs = false;
    private ModifierSet modifiers;
    /**
     * includeInherited and includeOverridden extend matching to abstract and non-abstract super
     * methods respectively. includeSuperclasses lets a direct subtype of the owner satisfy the
     * location test.
     */
    private boolean includeInherited;
    private boolean includeOverridden;
    private boolean includeSuperclasses;
    /**
     * Exclusion filters: a function that matches any of them is rejected even when this filter's
     * own tests pass.
     */
    private List<ContextFilter> alternatives;
    /**
     * Only set by the constructor and read by compareWith.
     */
    private boolean strict;

    /**
     * Compares the patterns, the signature, the varargs range, the modifiers and the three include
     * flags. hashCode folds in the same fields, so keep the two lists in step when adding a field.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof MethodFilter))
            return false;
        MethodFilter cf = (MethodFilter) obj;
        if (cn.com.solbevel.util.CompareUtils.isEqual((Object) this.packagePattern, (Object) cf.packagePattern)
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) this.classPattern, (Object) cf.classPattern)
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) this.namePattern, (Object) cf.namePattern)
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) this.paramPatterns, (Object) cf.paramPatterns)
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) this.returnPattern, (Object) cf.returnPattern)
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) Integer.valueOf(this.varargsMin), (Object) Integer.valueOf(cf.varargsMin))
                && cn.com.solbevel.util.CompareUtils.isEqual((Object) Integer.valueOf(this.varargsMax), (Object) Integer.valueOf(cf.varargsMax))
                && this.varargs == cf.varargs && cn.com.solbevel.util.CompareUtils.isEqual((Object) this.modifiers, (Object) cf.modifiers)
                && this.includeInherited == cf.includeInherited && this.includeOverridden == cf.includeOverridden
                && this.includeSuperclasses == cf.includeSuperclasses)
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        return (new HashBuilder(19, 37)).append(this.packagePattern)
                .append(this.classPattern)
                .append(this.namePattern)
                .append(this.paramPatterns)
                .append(this.returnPattern)
                .appendInt(this.varargsMin)
                .appendInt(this.varargsMax)
                .appendBoolean(this.varargs)
                .append(this.modifiers)
                .appendBoolean(this.includeInherited)
                .appendBoolean(this.includeOverridden)
                .appendBoolean(this.includeSuperclasses)
                .getHash();
    }

    /**
     * Orders by runtime class name first, then field by field in a fixed order, and returns the
     * first non-zero result.
     */
    public int compareWith(@NotNull ContextFilter other) {
        if (this == other)
            return 0;
        int i = 0;
        String s1 = getClass().getName();
        String s2 = other.getClass().getName();
        if ((i = cn.com.solbevel.util.CompareUtils.compare(s1, s2, 1)) != 0)
            return i;
        MethodFilter cf = (MethodFilter) other;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.packagePattern, cf.packagePattern, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.classPattern, cf.classPattern, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.namePattern, cf.namePattern, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.classAnnotation, cf.classAnnotation, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.methodAnnotation, cf.methodAnnotation, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compareAll(this.paramPatterns, cf.paramPatterns, 1, true)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.returnPattern, cf.returnPattern, 1)) != 0)
            return i;
        // The range fields compare numerically, so -1 (no range) sorts before any minimum that has
        // been set.
        if ((i = this.varargsMin - cf.varargsMin) != 0)
            return i;
        if ((i = this.varargsMax - cf.varargsMax) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(Boolean.valueOf(this.varargs), Boolean.valueOf(cf.varargs), 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(this.modifiers, cf.modifiers, 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(Boolean.valueOf(this.includeInherited), Boolean.valueOf(cf.includeInherited), 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(Boolean.valueOf(this.includeOverridden), Boolean.valueOf(cf.includeOverridden), 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(Boolean.valueOf(this.includeSuperclasses), Boolean.valueOf(cf.includeSuperclasses), 1)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compareAll(this.alternatives, cf.alternatives, 1, true)) != 0)
            return i;
        if ((i = cn.com.solbevel.util.CompareUtils.compare(Boolean.valueOf(this.strict), Boolean.valueOf(cf.strict), 1)) != 0)
            return i;
        return 0;
    }

    public MethodFilter() {
        this(false);
    }

    /**
     * Starts with no patterns, the EMPTY modifier set, all include flags off and an empty list of
     * alternatives.
     */
    public MethodFilter(boolean strict) {
        this.modifiers = ModifierSet.EMPTY;
        this.includeInherited = false;
        this.includeOverridden = false;
        this.includeSuperclasses = false;
        this.alternatives = new ArrayList<ContextFilter>(0);
        this.strict = strict;
    }

    /**
     * A null pattern argument leaves that pattern unset. Non-null arguments are compiled from
     * strings by RulePatterns.
     */
    public MethodFilter(String packagePattern, String classPattern, String methodName, boolean includeInherited, boolean includeOverridden, boolean includeSuperclasses) {
        this(false);
        if (packagePattern != null)
            setPackagePattern(RulePatterns.compileFromString(packagePattern, false));
        if (classPattern != null)
            setClassPattern(RulePatterns.compileFromString(classPattern, false));
        if (methodName != null)
            setNamePattern(RulePatterns.compileFromString(methodName, false));
        setIncludeInherited(includeInherited);
        setIncludeSuperclasses(includeSuperclasses);
        setIncludeOverridden(includeOverridden);
    }

    /**
     * Example: if the package and name matchers print as a and b and includeInherited is set, the
     * result is "{ pkg = a, name = b, +i }". A filter with nothing set prints "{  }". Annotations,
     * return type, modifiers and alternatives are never printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        if (this.packagePattern != null)
            sb.append("pkg = ").append(this.packagePattern).append(", ");
        if (this.classPattern != null)
            sb.append("cls = ").append(this.classPattern).append(", ");
        if (this.namePattern != null)
            sb.append("name = ").append(this.namePattern).append(", ");
        if (this.paramPatterns != null) {
            sb.append("sig = (");
            TypeDescriptor[] arrayOfTypeDescriptor;
            int j = (arrayOfTypeDescriptor = this.paramPatterns).length;
            for (int i = 0; i < j; i++) {
                TypeDescriptor param = arrayOfTypeDescriptor[i];
                sb.append(param).append(", ");
            }
            // Removes the ", " after the last parameter. An empty array prints as "sig = ()".
            if (this.paramPatterns.length > 0)
                sb.setLength(sb.length() - 2);
            sb.append("), ");
        }
        if (this.includeInherited)
            sb.append("+i, ");
        if (this.includeOverridden)
            sb.append("+o, ");
        if (this.includeSuperclasses)
            sb.append("+e, ");
        // A length above 2 means something follows "{ ", and every such part ends in ", ", so the
        // trailing separator is cut.
        if (sb.length() > 2)
            sb.setLength(sb.length() - ", ".length());
        sb.append(" }");
        return sb.toString();
    }

    public void setPackagePattern(StringMatcher pkg) {
        this.packagePattern = pkg;
    }

    public void setClassPattern(StringMatcher cls) {
        this.classPattern = cls;
    }

    public void setNamePattern(StringMatcher name) {
        this.namePattern = name;
    }

    public void setClassAnnotation(LabelCheck check) {
        this.classAnnotation = check;
    }

    public void setMethodAnnotation(LabelCheck annotation) {
        this.methodAnnotation = annotation;
    }

    public void setParamPatterns(TypeDescriptor[] patterns, boolean varargs) {
        setParamPatternsWithRange(patterns, -1, -1, varargs);
    }

    /**
     * min and max count extra arguments beyond the patterns. -1 disables the range, and a max of 0
     * with a min set means there is no upper bound.
     */
    public void setParamPatternsWithRange(TypeDescriptor[] patterns, int min, int max, boolean varargs) {
        this.paramPatterns = patterns;
        this.varargsMin = min;
        this.varargsMax = max;
        this.varargs = varargs;
    }

    public void setReturnPattern(TypeDescriptor pattern) {
        this.returnPattern = pattern;
    }

    public void setModifiers(ModifierSet mods) {
        this.modifiers = mods;
    }

    public void setIncludeInherited(boolean value) {
        this.includeInherited = value;
    }

    public void setIncludeOverridden(boolean value) {
        this.includeOverridden = value;
    }

    public void setIncludeSuperclasses(boolean value) {
        this.includeSuperclasses = value;
    }

    public void addAlternative(ContextFilter alt) {
        this.alternatives.add(alt);
    }

    public boolean allowsModifier(Modifier modifier) {
        return this.modifiers.hasAll(modifier);
    }

    @Override
    public boolean matches(FunctionDescriptor function) {
        // A direct signature hit is final. If an alternative also matches, the result is false,
        // and grouped functions and super methods are not consulted.
        if (matchesSignature(function))
            return rejectedByAlternatives(function);
        // Each grouped function goes through the full matches recursively. When a group exists,
        // the answer comes from it alone, and super methods are not checked.
        FluentList groupedFunctions = function.getGroupedFunctions();
        if (groupedFunctions != null) {
            Iterator iterator = groupedFunctions.iterator();
            while (iterator.hasNext()) {
                if (matches((FunctionDescriptor) iterator.next()))
                    return true;
            }
            return false;
        }
        // The first super method that passes decides the result. Alternatives are still tested
        // against the original function, not the super method.
        if (this.includeInherited || this.includeOverridden) {
            for (FunctionDescriptor overridden : function.getSuperMethods()) {
                // Non-abstract super methods count under includeOverridden, and abstract ones
                // under includeInherited.
                if (!overridden.hasModifiers(new Modifier[]{Modifier.ABSTRACT})) {
                    if (this.includeOverridden && matchesSignature(overridden))
                        return rejectedByAlternatives(function);
                } else if (this.includeInherited && matchesSignature(overridden)) {
                    return rejectedByAlternatives(function);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Languages that match by qualified name test the function's own namespace and class name. All
     * others go through the function's owning type.
     */
    private boolean matchesLocation(FunctionDescriptor function) {
        if (function.getLanguage().matchesByQualifiedName()) {
            boolean pkg = false;
            boolean clz = false;
            ScopedName packageName = function.getNamespace();
            // The package test goes through OpMatchUtil. The class test passes when no class
            // pattern is set.
            pkg = OpMatchUtil.matchesOp(this.packagePattern, packageName);
            if (this.classPattern != null && !matchesName(this.classPattern, function.getClassName()))
                clz = false;
            else
                clz = true;
            return (pkg && clz);
        }
        return matchesDeclaration(function);
    }

    private boolean matchesName(StringMatcher name, String target) {
        return name.matches(target);
    }

    /**
     * A function with no owning type matches only when the class pattern is absent or accepts the
     * empty string, and its package also passes.
     */
    private boolean matchesDeclaration(FunctionDescriptor function) {
        TypeMeta type = function.getOwner();
        if (type != null)
            return matchesClass(type);
        return ((this.classPattern == null || this.classPattern.matches("")) &&
                matchesPackage(function.getNamespace()));
    }

    /**
     * Passes without any pattern check when the name's enclosing namespace is global.
     */
    private boolean matchesPackage(ScopedName packageName) {
        if (packageName.getNamespace().isGlobal())
            return true;
        return OpMatchUtil.matchesOp(this.packagePattern, packageName);
    }

    /**
     * Without a class pattern, only types with a null or empty name match.
     */
    private boolean matchesClass(TypeMeta type) {
        if (!matchesPackage(type.getNamespace()))
            return false;
        String ouClass = type.getName();
        if (this.classPattern == null) {
            if (ouClass == null || ouClass.isEmpty())
                return true;
            return false;
        }
        // For languages that write inner types with '$', "Outer$Inner" is tested as "Outer.Inner".
        if (type.getLanguage().usesDollarInnerNames()) {
            String biclass = ouClass.replace('$', '.');
            return this.classPattern.matches(biclass);
        }
        return this.classPattern.matches(ouClass);
    }

    /**
     * Runs the checks in this order: name, parameters, return type, modifiers, annotations, then
     * location. The first failure returns false.
     */
    private boolean matchesSignature(FunctionDescriptor stub) {
        String name = stub.getName();
        if (this.namePattern == null || this.namePattern.matches(name)) {

        }
        else {
            // A name mismatch is let through only for a constructor that has an owner, and only
            // when the name pattern also matches the literal "init^".
            if (stub.getOwner() == null)
                return false;
            if (!this.namePattern.matches("init^") || !stub.isConstructor())
                return false;
        }


        if (this.paramPatterns != null) {
            TypeRef[] params = stub.getParamTypes();
            int offset = stub.countHiddenParams();
            // The count bounds include hidden parameters, which come before the explicit ones.
            // Example: 2 patterns, 1 hidden parameter, varargsMin 1 and varargsMax 3 give min 4
            // and max 6, so a 5-parameter function passes the count check.
            int min = (this.paramPatterns).length + offset;
            int max = (this.paramPatterns).length + offset;
            if (this.varargsMin > -1) {
                min += this.varargsMin;
                if (this.varargsMax == 0) {
                    max = Integer.MAX_VALUE;
                }
                else {
                    max += this.varargsMax;
                }
            }
            if (this.varargs) {
                max = Integer.MAX_VALUE;
            }
            if (params.length > max || params.length < min)
                return false;
            // Only the leading patterns are compared, shifted past the hidden parameters. Extra
            // varargs parameters are not type-checked, and a null pattern entry accepts any type.
            for (int i = 0; i < (this.paramPatterns).length; i++) {
                TypeRef paramType = params[i + offset];
                TypeDescriptor param = (this.paramPatterns)[i];
                if (param != null)
                    if (!param.matches(paramType, stub.getLanguage()))
                        return false;
            }
        }
        if (this.returnPattern != null)
            if (!this.returnPattern.matches(stub.getReturnType(), stub.getLanguage()))
                return false;
        // Every modifier in the set must be present on the function. NATIVE also fails when the
        // owning type does not allow native methods.
        Iterator iterator = this.modifiers.iterator();
        while (iterator.hasNext()) {
            Modifier modifier = (Modifier) iterator.next();
            if (modifier == Modifier.NATIVE) {
                TypeMeta type = stub.getOwner();
                if (type != null && !type.allowsNative())
                    return false;
            }
            if (stub.hasModifiers(new Modifier[]{modifier}))
                continue;
            return false;
        }

        TypeMeta declaringType = stub.getOwner();
        if (this.classAnnotation != null &&
                !RulePatterns.matchesNode(declaringType, this.classAnnotation))
            return false;
        if (this.methodAnnotation != null &&
                !RulePatterns.matchesNode(stub, this.methodAnnotation))
            return false;
        // With includeSuperclasses, a direct subtype of the owner that passes matchesClass also
        // satisfies the location test.
        if (matchesLocation(stub))
            return true;
        if (declaringType != null && this.includeSuperclasses) {
            Set<TypeMeta> bis = declaringType.getDirectSubTypes();
            boolean matched = false;
            for (TypeMeta bi : bis) {
                if (matchesClass(bi)) {
                    matched = true;
                    break;
                }
            }
            if (matched)
                return true;
        }
        return false;
    }

    /**
     * Returns true only when no alternative matches, so alternatives act as exclusions.
     */
    private boolean rejectedByAlternatives(FunctionDescriptor function) {
        for (ContextFilter alt : this.alternatives) {
            if (alt.matches(function))
                return false;
        }
        return true;
    }

    /**
     * Casts the argument, so an object that is not a ContextFilter throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((ContextFilter) o);
    }
}
