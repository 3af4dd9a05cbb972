/*
 * Describes a method: its declared and full names, return and parameter types, modifiers, varargs
 * flag and type variables, with a weak link to its declaration node. An owning class or a
 * reference dialect locates the method. getLanguage, getFullName and the static and final checks
 * look at the owner first and fall back to the reference. All constructors lead to one private
 * constructor. deriveWith builds a delegating copy whose root and resolved parameter types come
 * from this method.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

public class MethodInfo extends AbstractNode<MethodDeclaration> implements ModifiableElement {

    private TypeModel returnType;

    /**
     * Holds the constructor's name argument; name below holds its fullName argument, which
     * getName, isConstructor and getFullName use.
     */
    private final String declaredName;

    private final String name;

    private TypeModel[] parameterTypes;

    /**
     * Null until setResolvedParameterTypes is called.
     */
    private TypeModel[] resolvedParameterTypes;

    protected final Dialect reference;

    private ModifierSet modifiers = ModifierSet.EMPTY;

    private final boolean varargs;

    /**
     * Null when no type parameters were given.
     */
    Map<String, TypeParameter> typeVariables;

    public MethodInfo(String name, String fullName, Dialect ref, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean isVarargs) {
        this(null, name, fullName, ref, returnType, parameterTypes, modifiers, isVarargs, null, null);
    }

    public MethodInfo(ClassSymbol ownerClass, String name, String fullName, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean varargs) {
        this(ownerClass, name, fullName, null, returnType, parameterTypes, modifiers, varargs, null, null);
    }

    public MethodInfo(String name, String fullName, Dialect ref, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean isVarargs, MethodDeclaration referent, Map<String, TypeParameter> typeParams) {
        this(null, name, fullName, ref, returnType, parameterTypes, modifiers, isVarargs, referent, typeParams);
    }

    public MethodInfo(ClassSymbol ownerClass, String name, String fullName, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean varargs, MethodDeclaration referent, Map<String, TypeParameter> typeParams) {
        this(ownerClass, name, fullName, null, returnType, parameterTypes, modifiers, varargs, referent, typeParams);
    }

    private MethodInfo(ClassSymbol ownerClass, String name, String fullName, Dialect ref, TypeModel returnType, TypeModel[] parameterTypes, ModifierSet modifiers, boolean varargs, MethodDeclaration referent, Map<String, TypeParameter> typeParams) {
        super(referent, ownerClass);
        this.declaredName = name;
        this.name = fullName;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
        this.reference = ref;
        this.modifiers = modifiers;
        this.varargs = varargs;
        // Copied so that later changes to the caller's map do not show here; insertion order is
        // kept.
        if (typeParams != null) {
            this.typeVariables = new LinkedHashMap<>(typeParams);
        }
    }

    public MethodInfo(MethodInfo symbol) {
        // The parameter type array is shared with the source symbol, the type-variable map is
        // copied again, and resolved parameter types are not carried over.
        this(symbol.owner, symbol.declaredName, symbol.name, symbol.reference, symbol.returnType, symbol.parameterTypes, symbol.modifiers, symbol.varargs, symbol.getReferent(), symbol.getTypeVariables());
    }

    public void setResolvedParameterTypes(TypeModel[] resolved) {
        this.resolvedParameterTypes = resolved;
    }

    public TypeModel[] getResolvedParameterTypes() {
        return this.resolvedParameterTypes;
    }

    public Language2 getLanguage() {
        // With no owner, the reference must be set, or this fails.
        return (this.owner != null) ? this.owner.getLanguage() : this.reference.getLanguage();
    }

    public Map<String, TypeParameter> getTypeVariables() {
        return this.typeVariables;
    }

    public boolean isPublic() {
        return contains(new Modifier[] { Modifier.PUBLIC });
    }

    public boolean isStaticContext() {
        // A method with no owner counts as both static and final.
        return (this.owner == null || contains(new Modifier[] { Modifier.STATIC }));
    }

    public boolean isFinalContext() {
        return (this.owner == null || contains(new Modifier[] { Modifier.FINAL }));
    }

    public boolean isPlainInstance() {
        // True only for an owned method that is neither static, final nor a constructor.
        return (!isStaticContext() && !isFinalContext() && !isConstructor());
    }

    public boolean isConstructor() {
        ClassSymbol cls = getOwner();
        if (cls == null)
            return false;
        Language2 ns = cls.getLanguage();
        // Languages with init markers name constructors init^ or innerinit^. Languages that name
        // constructors after the type or class use the owner's simple name. Every other language
        // gives false.
        if (ns.hasInitMarkers())
            return (this.name.equals("init^") || this.name.equals("innerinit^"));
        if (ns.hasTypeNameCtor() || ns.hasClassNameCtor())
            return this.name.equals(cls.getSimpleName());
        return false;
    }

    public TypeModel getReturnType() {
        return this.returnType;
    }

    public Dialect getReference() {
        return this.reference;
    }

    public String signatureFrom(int fromIndex) {
        // Parameters before fromIndex are left out. For parameters described as A and B, index 0
        // gives fullname(A, B) and index 1 gives fullname(B). A null array or an index past the
        // end gives fullname().
        StringBuilder sb = new StringBuilder(getFullName());
        sb.append('(');
        if (this.parameterTypes != null)
            for (int i = fromIndex; i < this.parameterTypes.length; i++) {
                sb.append(this.parameterTypes[i].describe());
                if (i < this.parameterTypes.length - 1)
                    sb.append(", ");
            }
        sb.append(')');
        return sb.toString();
    }

    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        // The prefix is the owner followed by its language separator, or else a non-empty
        // reference text followed by its separator. With neither, only the name is used.
        if (this.owner != null) {
            sb.append(this.owner.toString());
            sb.append(getLanguage().getSeparator());
        } else if (this.reference.getText() != null && !this.reference.isEmpty()) {
            sb.append(this.reference.getText());
            sb.append(this.reference.getLanguageCode());
        }
        sb.append(getName());
        return sb.toString();
    }

    @Override
    public String toString() {
        return signatureFrom(0);
    }

    public boolean needsReceiver() {
        // PHP needs a receiver for any owned method, JavaScript for any method not marked static,
        // and other languages for any owned method that is not static.
        if (getLanguage() == Language2.PHP)
            return (this.owner != null);
        if (getLanguage() == Language2.JAVASCRIPT)
            return !contains(new Modifier[] { Modifier.STATIC });
        return !isStaticContext();
    }

    @Override
    public boolean contains(Modifier... modifiers) {
        return this.modifiers.hasAll(modifiers);
    }

    @Override
    public ModifierSet getHandler() {
        return this.modifiers;
    }

    @Override
    public void add(Modifier... modifiers) {
        this.modifiers = this.modifiers.with(modifiers);
    }

    @Override
    public void removeModifiers(Modifier... modifiers) {
        this.modifiers = this.modifiers.without(modifiers);
    }

    public String getName() {
        return this.name;
    }

    public MethodInfo getRoot() {
        // Null marks a method as its own root; DelegatingMethodSymbol overrides this to reach the
        // method it was derived from.
        return null;
    }

    public MethodInfo deriveWith(ClassSymbol owner, String name, TypeModel returnType, TypeModel[] parameterTypes) {
        // The copy keeps this method's full name, modifiers, varargs flag, declaration and type
        // variables. It takes the given name as its declared name, together with the new owner and
        // types.
        return new DelegatingMethodSymbol(this, owner, name, this.name, returnType, parameterTypes, this.modifiers, this.varargs, getReferent(), getTypeVariables());
    }

    public boolean isVarargs() {
        return this.varargs;
    }

    public TypeModel[] getParameterTypes() {
        return this.parameterTypes;
    }

    public TypeModel getRawReturnType() {
        return this.returnType;
    }

    public String getDeclaredName() {
        return this.declaredName;
    }
}
