/*
 * Unsized array of an element type. Each bound takes the element's lower or upper bound and wraps
 * it back into an array through toArray. Equality requires the very same element instance.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {"element"})
public class ArrayType
    extends ArrayTypeBase
{
    public ArrayType()
    {
    }

    ArrayType(TypeRef element)
    {
        super(element);
    }


    public String toString()
    {
        return this.element.toString() + "[]";
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameArray((ArrayType) obj);
    }

    // Elements are compared with ==, so arrays over equal but distinct element objects are not the
    // same array.
    public boolean isSameArray(ArrayType other)
    {
        return (this.element == other.element);
    }


    public int hashCode()
    {
        return this.element.hashCode() - 2053122597;
    }


    // Rebuilds the array from the element's lower bound; getLowerBound delegates here.
    public ArrayTypeBase getElementArray()
    {
        return this.element.getLowerBound().toArray();
    }


    @NotNull public TypeRef getUpperBound()
    {
        return this.element.getUpperBound().toArray();
    }


    public int getSize()
    {
        return -1;
    }


    public TypeRef getLowerBound()
    {
        return getElementArray();
    }
}
