/*
 * Models a generic method signature as its name, owner type, return type, parameter, exception and
 * type-parameter lists, and varargs and bridge flags. The substitute method is the central
 * operation: it rewrites the return, parameter and exception types through a variable-to-type
 * binding and returns a new signature whose original points back to the source. The erase and
 * substituteByName methods build such a binding and delegate to substitute. Equality and hashing
 * cover every field except original.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 映射：Signature（原）；new name newReturn newParams参数映射(copy)
 * 
 */
public class MethodSignature {

    private TypeArgument              returnType;
    private List<TypeArgument>        parameterTypes;
    private List<TypeArgument>        exceptionTypes;
    private List<TypeParameter>   typeParameters;
    private String                name;
    private boolean               varargs;
    private boolean               bridge;
    private TypeArgument              owner;
    /**
     * Set to this by the full constructor and to the source signature by substitute; the
     * no-argument constructor leaves it null.
     */
    private MethodSignature original;               // 原

    /**
     * The lists are stored as given, not copied, so later changes the caller makes to them show
     * through in this signature.
     */
    public MethodSignature(String name, TypeArgument owner, TypeArgument returnType, List<TypeArgument> argumentTypes, List<TypeArgument> exceptionTypes, List<TypeParameter> typeParameters,
                           boolean varargs, boolean bridge){
        super();
        this.name = name;
        this.owner = owner;
        this.returnType = returnType;
        this.parameterTypes = argumentTypes;
        this.exceptionTypes = exceptionTypes;
        this.typeParameters = typeParameters;
        this.varargs = varargs;
        this.bridge = bridge;
        this.original = this;
    }

    /**
     * The three lists are new, but their TypeArgument elements, the owner and the return type are
     * shared. The copy's original is the copy itself, not this signature's original.
     */
    public MethodSignature copy() {
        return new MethodSignature(name, owner, returnType, new ArrayList<>(parameterTypes), new ArrayList<>(exceptionTypes), new ArrayList<>(typeParameters), varargs, bridge);
    }
    
    /**
     * Leaves every field null or false, so the setters must supply the name, return type and lists
     * before other methods read them; owner and exception types have no setter.
     */
    public MethodSignature(){
        super();
    }

    /**
     * Hashes the same fields equalsSignature compares, so equal signatures hash alike; 1231 and
     * 1237 are the values Boolean.hashCode uses.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((exceptionTypes == null) ? 0 : exceptionTypes.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + ((parameterTypes == null) ? 0 : parameterTypes.hashCode());
        result = prime * result + ((returnType == null) ? 0 : returnType.hashCode());
        result = prime * result + (varargs ? 1231 : 1237);
        result = prime * result + ((typeParameters == null) ? 0 : typeParameters.hashCode());
        result = prime * result + (bridge ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (! (obj instanceof MethodSignature))
            return false;
        MethodSignature that = (MethodSignature) obj;
        return this.equalsSignature(that);
    }

    /**
     * Each check runs only while ret is still true, so comparison stops at the first mismatch.
     * Only owner is null-tolerant here, and the lists must match element by element in order.
     */
    public boolean equalsSignature(MethodSignature that) {
        boolean ret = true;

        if (ret)
            ret &= this.name.equals(that.name);
        if (ret)
            ret &= (this.owner != null ? this.owner.equals(that.owner) : that.owner == null);
        if (ret)
            ret &= this.returnType.equals(that.returnType);
        if (ret)
            ret &= this.parameterTypes.equals(that.parameterTypes);
        if (ret)
            ret &= this.exceptionTypes.equals(that.exceptionTypes);
        if (ret)
            ret &= this.typeParameters.equals(that.typeParameters);
        if (ret)
            ret &= this.varargs == that.varargs;
        if (ret)
            ret &= this.bridge == that.bridge;

        return ret;
    }

    public MethodSignature getOriginal() {
        return original;
    }

    public void setOriginal(MethodSignature original) {
        this.original = original;
    }

    public boolean isBridge() {
        return bridge;
    }

    public void setBridge(boolean bridge) {
        this.bridge = bridge;
    }

    /**
     * Only the name is printed, so overloads look identical in output; describe shows the types.
     */
    public String toString() {
        return getName();
    }

    public boolean hasTypeVariables() {
        return hasVariableReturn() || hasVariableParameter();
    }

    /**
     * Because && binds tighter than ||, a recursive type counts even when flagged, while a plain
     * type variable counts only when unflagged.
     */
    public boolean hasVariableParameter() {
        for (TypeArgument type : parameterTypes)
            if (type.isVariable() && !type.isFlagged() || type.isRecursive())
                return true;
        return false;
    }

    public boolean hasVariableReturn() {
        return returnType.isVariable() && ! returnType.isFlagged() || returnType.isRecursive();
    }

    /**
     * For parameters A and B returning C this gives "[A, B -> C]", and an empty parameter list
     * gives "[ -> C]".
     */
    public String describe() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        b.append(StringUtils.join(parameterTypes, ", "));
        b.append(" -> ");
        b.append(returnType);
        b.append("]");
        return b.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVarargs() {
        return varargs;
    }

    public void setVarargs(boolean varargs) {
        this.varargs = varargs;
    }

    public void setTypeParameters(List<TypeParameter> typeParameters) {
        this.typeParameters = typeParameters;
    }

    public List<TypeParameter> getTypeParameters() {
        return typeParameters;
    }

    public void setParameterTypes(List<TypeArgument> parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    /**
     * Varargs signatures return the full parameter copy; otherwise the copy goes through
     * SignatureUtil.truncate with 1.
     */
    public List<TypeArgument> getArgumentTypes() {
        if(isVarargs())
            return getParameterTypes();
        else
            return SignatureUtil.truncate(1, getParameterTypes());
    }
    
    /**
     * Returns a copy, so edits by callers do not reach this signature; setParameterTypes, by
     * contrast, keeps the list it is given.
     */
    public List<TypeArgument> getParameterTypes(){
        return new ArrayList<>(parameterTypes);
    }

    public TypeArgument getReturnType() {
        return returnType;
    }

    public void setReturnType(TypeArgument returnType) {
        this.returnType = returnType;
    }

    public TypeArgument getOwner() {
        return owner;
    }

    /**
     * Maps each declared variable to its first bound, e.g. <T extends Number> binds T to Number,
     * then resolves the map through SignatureUtil.resolveBinding before substituting. Every type
     * parameter needs at least one bound, or get(0) throws. LinkedHashMap keeps declaration order
     * for the resolver.
     */
    public MethodSignature erase() {
        Map<TypeArgument, TypeArgument> binding = new LinkedHashMap<TypeArgument, TypeArgument>();

        for (TypeParameter parameter : typeParameters)
            binding.put(TypeArgument.ofVariable(parameter.getName()), parameter.getBounds().get(0));

        return substitute(SignatureUtil.resolveBinding(binding));
    }

    /**
     * The type-parameter list is shared with this signature and left unsubstituted. Original is
     * set to this rather than this.original, so repeated substitutions form a chain of one step at
     * a time.
     */
    public MethodSignature substitute(Map<TypeArgument, TypeArgument> binding) {
        List<TypeArgument> newParams = new ArrayList<TypeArgument>();
        for (TypeArgument param : parameterTypes)
            newParams.add(param.substitute(binding));
        List<TypeArgument> newException = new ArrayList<TypeArgument>();
        for (TypeArgument exception : exceptionTypes)
            newException.add(exception.substitute(binding));
        MethodSignature n = new MethodSignature(name, owner, returnType.substitute(binding), newParams, newException, typeParameters, varargs, bridge);
        n.setOriginal(this);
        return n;
    }

    /**
     * Keys are wrapped as type variables because binding lookups use TypeArgument.equals, which
     * compares isVariable. A key built with TypeArgument.of(name) would not match.
     */
    public MethodSignature substituteByName(Map<String, TypeArgument> map) {
        Map<TypeArgument, TypeArgument> binding = new LinkedHashMap<TypeArgument, TypeArgument>();
        for (Map.Entry<String, TypeArgument> entry : map.entrySet())
            binding.put(TypeArgument.ofVariable(entry.getKey()), entry.getValue());
        return substitute(binding);
    }
}
