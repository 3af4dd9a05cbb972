/*
 * Shared base for array types that holds the element type. Every language rejects arrays through
 * isAcceptedBy, and display names append [] to the element's name.
 */
package cn.com.solbevel;

public abstract class ArrayTypeBase
    extends TypeRef
{
    protected TypeRef element;

    public ArrayTypeBase()
    {
    }

    public void setElement(TypeRef element)
    {
        this.element = element;
    }

    /**
     * The element must be non-null, checked only when assertions are enabled.
     */
    ArrayTypeBase(TypeRef element)
    {
        assert (element != null);
        this.element = element;
    }

    public TypeRef getElement()
    {
        return this.element;
    }


    public boolean isAcceptedBy(Language2 language)
    {
        return false;
    }


    public String getDisplayName()
    {
        return this.element.getDisplayName() + "[]";
    }
}
