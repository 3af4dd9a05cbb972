/*
 * Represents the single wildcard type: the private constructor leaves ANY as the only instance.
 * Both bounds return the type itself, and its size is unknown (-1). It reports itself as unknown,
 * as any type, and as accepted by every language.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = "")
public class AnyType
    extends TypeRef
{
    private AnyType()
    {
    }


    public String toString()
    {
        return "{Any}";
    }


    public TypeRef getLowerBound()
    {
        return this;
    }


    @NotNull public TypeRef getUpperBound()
    {
        return this;
    }


    public int getSize()
    {
        return -1;
    }


    public boolean isUnknown()
    {
        return true;
    }


    public boolean isAcceptedBy(Language2 language)
    {
        return true;
    }


    public boolean isAny()
    {
        return true;
    }


    public String getDisplayName()
    {
        return "<AnyType>";
    }


    /**
     * All AnyType objects compare equal, so a fixed hash keeps hashCode consistent with equals.
     */
    public int hashCode()
    {
        return 984064009;
    }


    public boolean equals(Object obj)
    {
        return obj instanceof AnyType;
    }

    public static final AnyType ANY = new AnyType();
}
