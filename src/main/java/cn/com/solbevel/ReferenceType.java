/*
 * Reference to a target type, printed with a trailing &. It inherits the pointer size and the
 * target upper bound from DelegatingType. Its lower bound is a reference to the target's lower
 * bound.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"target"})
public class ReferenceType
    extends DelegatingType
{
    public ReferenceType()
    {
    }

    public ReferenceType(TypeRef target)
    {
        super(target);
    }


    public String toString()
    {
        return this.target.toString() + "&";
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameReference((ReferenceType) obj);
    }

    // Targets are compared by identity, so equal but separate target objects give unequal
    // references.
    public boolean isSameReference(ReferenceType other)
    {
        return (other.target == this.target);
    }


    public ReferenceType getLowerReference()
    {
        return this.target.getLowerBound().toReference();
    }


    // The hash is the target hash plus a fixed offset, so references to the same target hash
    // alike.
    public int hashCode()
    {
        return this.target.hashCode() + 305419896;
    }


    public String getDisplayName()
    {
        return this.target.getDisplayName() + "&";
    }


    public TypeRef getLowerBound()
    {
        return getLowerReference();
    }
}
