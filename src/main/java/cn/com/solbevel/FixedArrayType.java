/*
 * Array with a fixed element count. Each bound rebuilds the array from the element's lower or
 * upper bound with the same count. Its size is the count times the element size.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {"element", "numElements"})
public class FixedArrayType
    extends ArrayTypeBase
{
    // Number of elements; the checking constructor asserts it is zero or more.
    int numElements;

    public FixedArrayType()
    {
    }

    public int getNumElements()
    {
        return this.numElements;
    }

    public void setNumElements(int numElements)
    {
        this.numElements = numElements;
    }

    FixedArrayType(TypeRef element, int numElements)
    {
        super(element);
        assert (numElements >= 0);
        this.numElements = numElements;
    }


    public String toString()
    {
        return this.element.toString() + "[" + this.numElements + "]";
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameFixedArray((FixedArrayType) obj);
    }

    public boolean isSameFixedArray(FixedArrayType other)
    {
        // Requires both the same element instance (compared with ==) and the same count.
        return (this.element == other.element) && (this.numElements == other.numElements);
    }


    // The hash is the element hash plus the count, so three-element and four-element arrays of one
    // element type hash one apart.
    public int hashCode()
    {
        return this.element.hashCode() + this.numElements;
    }


    public FixedArrayType getElementAccess()
    {
        return this.element.getLowerBound().toFixedArray(this.numElements);
    }


    @NotNull public TypeRef getUpperBound()
    {
        return this.element.getUpperBound().toFixedArray(this.numElements);
    }


    // An unknown element size (-1) stays unknown. Otherwise, for example, 4 elements of size 8
    // give 32, and zero elements give 0.
    public int getSize()
    {
        int el = this.element.getSize();
        if (el == -1)
            return -1;
        return this.numElements * el;
    }


    public TypeRef getLowerBound()
    {
        return getElementAccess();
    }
}
