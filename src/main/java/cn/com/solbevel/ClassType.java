/*
 * Type built from a TypeMeta definition plus an ordered list of type arguments. It is its own
 * upper bound (from SimpleType) and its own lower bound, and its size is the definition's index.
 * Equality and hashing combine the definition with the argument list. The no-arg constructor and
 * setters leave both fields null until set, while the package constructors default the list to
 * empty.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType(includes = {"definition", "typeArguments"})
public class ClassType
    extends SimpleType
{
    TypeMeta definition;
    private List<TypeRef> typeArguments;

    public ClassType()
    {
    }

    public void setDefinition(TypeMeta definition)
    {
        this.definition = definition;
    }


    public void setTypeArguments(List<TypeRef> typeArguments)
    {
        this.typeArguments = typeArguments;
    }




    ClassType(TypeMeta definition)
    {
        // Passes an empty argument list, so toString, equals and hashCode do not meet a null list
        // on this path.
        this(definition, FluentArrayList.emptyList());
    }

    ClassType(TypeMeta definition, List<TypeRef> typeArguments)
    {
        this.definition = definition;
        this.typeArguments = typeArguments;
    }

    public TypeMeta getDefinition()
    {
        return this.definition;
    }

    public List<TypeRef> getTypeArguments()
    {
        return this.typeArguments;
    }


    public String toString()
    {
        StringBuilder sb = new StringBuilder(this.definition.toString());
        // Arguments are printed comma-separated inside angle brackets; for example, a definition
        // printing as Map with arguments K and V gives Map<K, V>. With no arguments only the
        // definition is printed.
        if (!this.typeArguments.isEmpty())
        {
            sb.append("<");
            boolean first = true;
            for (TypeRef arg : this.typeArguments)
            {
                if (!first) { sb.append(", "); }
                first = false;
                sb.append(arg.toString());
            }
            sb.append(">");
        }
        return sb.toString();
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameClass((ClassType) obj);
    }

    public boolean isSameClass(ClassType other)
    {
        return (this.definition.equals(other.definition) && this.typeArguments.equals(other.typeArguments));
    }


    public int hashCode()
    {
        return this.definition.hashCode() + this.typeArguments.hashCode() + 65536;
    }


    public ClassType asClassType()
    {
        return this;
    }


    // Returns the definition's index as the size; a null definition fails the instanceof check and
    // throws UnsupportedOperationException.
    public int getSize()
    {
        if ((this.definition instanceof TypeMeta))
            return this.definition.getIndex();
        throw new UnsupportedOperationException();
    }


    public String getDisplayName()
    {
        return this.definition.getFullName();
    }


    // Unknown only when a definition is present and its full name is exactly ANYTYPE.
    public boolean isUnknown()
    {
        return (this.definition != null) && ("ANYTYPE".equals(this.definition.getFullName()));
    }


    public TypeRef getLowerBound()
    {
        return asClassType();
    }
}
