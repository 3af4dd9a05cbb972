/*
 * Function signature made of a return type and an array of parameter types. Equality requires the
 * same return and parameter instances in the same order. Each bound maps getLowerBound or
 * getUpperBound over the return type and every parameter. The size is always unknown (-1).
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import cn.com.solbevel.util.TextUtils;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {"params", "returnType"})
public class FunctionType
    extends TypeRef
{
    // Parameter types in declaration order; the checking constructor asserts that the array and
    // each entry are non-null.
    TypeRef[] params;
    TypeRef ret;

    public FunctionType()
    {
    }

    public TypeRef[] getParams()
    {
        return this.params;
    }

    public TypeRef getReturnType()
    {
        return this.ret;
    }

    public void setParams(TypeRef[] params)
    {
        this.params = params;
    }

    public void setReturnType(TypeRef ret)
    {
        this.ret = ret;
    }


    // The asserts run only when assertions are enabled. The array is stored as given, so later
    // changes the caller makes to it show through this type.
    public FunctionType(TypeRef ret, TypeRef[] params)
    {
        assert (ret != null);
        assert (params != null);
        for (TypeRef param : params)
        {
            assert (param != null);
        }
        this.ret = ret;
        this.params = params;
    }


    public String toString()
    {
        // Produces text of the form [(params) -> ret], with the parameters joined by a comma and a
        // space.
        return "[(" + TextUtils.join(this.params, ", ") + ") -> " + this.ret + "]";
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameFunction((FunctionType) obj);
    }

    // Compares the return type and then each parameter with ==. The length check comes first, so
    // the loop never indexes past the other array.
    public boolean isSameFunction(FunctionType other)
    {
        if (this.ret != other.ret)
            return false;
        if (this.params.length != other.params.length)
            return false;
        for (int i = 0; i < this.params.length; i++)
        {
            if (this.params[i] != other.params[i])
                return false;
        }
        return true;
    }


    public int hashCode()
    {
        // XOR-combines the return hash with each parameter hash. Parameter order does not change
        // the hash, and two parameters with the same hash cancel each other out.
        int bits = this.ret.hashCode();
        for (TypeRef param : this.params)
        {
            bits ^= param.hashCode();
        }
        return bits;
    }


    // The lower bound is built through TypeRef.functionType, while getUpperFunction calls the
    // constructor directly.
    public FunctionType getLowerFunction()
    {
        TypeRef lowerRet = this.ret.getLowerBound();
        TypeRef[] lowerParams = new TypeRef[this.params.length];
        for (int i = 0; i < lowerParams.length; i++)
        {
            lowerParams[i] = this.params[i].getLowerBound();
        }
        return TypeRef.functionType(lowerRet, lowerParams);
    }


    @NotNull public FunctionType getUpperFunction()
    {
        TypeRef upperRet = this.ret.getUpperBound();
        TypeRef[] upperParams = new TypeRef[this.params.length];
        for (int i = 0; i < this.params.length; i++)
        {
            upperParams[i] = this.params[i].getUpperBound();
        }
        return new FunctionType(upperRet, upperParams);
    }


    public String getDisplayName()
    {
        return toString();
    }


    public int getSize()
    {
        return -1;
    }


    public TypeRef getLowerBound()
    {
        return getLowerFunction();
    }


    @NotNull public TypeRef getUpperBound()
    {
        return getUpperFunction();
    }
}
