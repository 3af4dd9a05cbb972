package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"target"})
public class PointerType2
    extends DelegatingType
{
    public PointerType2()
    {
    }

    public PointerType2(TypeRef target)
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
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSamePointer((PointerType2) obj);
    }

    // The target is compared by identity.
    public boolean isSamePointer(PointerType2 other)
    {
        return (this.target == other.target);
    }


    // Lower bound is a pointer to the target's lower bound.
    public PointerType2 getLowerPointer()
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
