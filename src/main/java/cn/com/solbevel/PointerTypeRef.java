/*
 * Pointer type reference over a DelegatingType target. Names print with a trailing star, and the
 * lower bound is found on the target and then turned back into a pointer. The JSONType annotation
 * limits fastjson serialization to the target property.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"target"})
public class PointerTypeRef
    extends DelegatingType
{
    // Sets no target, yet every method below dereferences it.
    public PointerTypeRef()
    {
    }

    public PointerTypeRef(TypeRef target)
    {
        super(target);
    }


    // Example: a target "int" prints as "int*".
    public String toString()
    {
        return this.target.toString() + "*";
    }


    public boolean equals(Object obj)
    {
        // Requires an exact class match, so an instance of a subclass never equals this pointer.
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSamePointer((PointerTypeRef) obj);
    }

    // The target is compared by identity.
    public boolean isSamePointer(PointerTypeRef other)
    {
        return (this.target == other.target);
    }


    // Lower bound is a pointer to the target's lower bound.
    public PointerTypeRef getLowerPointer()
    {
        return this.target.getLowerBound().toPointer();
    }


    // Target hash plus a fixed offset, consistent with equals.
    public int hashCode()
    {
        return this.target.hashCode() + 289844029;
    }


    public String getDisplayName()
    {
        return this.target.getDisplayName() + "*";
    }


    public TypeRef getLowerBound()
    {
        return getLowerPointer();
    }
}
