/*
 * Base for types that wrap a target type, such as ReferenceType. The upper bound is the target
 * itself, and the size is that of POINTER whatever the target is. It reports itself as unknown, as
 * any type, and as accepted by every language.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingType
    extends TypeRef
{
    @NotNull protected TypeRef target;

    public DelegatingType()
    {
    }

    public void setTarget(TypeRef target)
    {
        this.target = target;
    }

    /**
     * The target must be non-null, checked only when assertions are enabled.
     */
    DelegatingType(@NotNull TypeRef target)
    {
        assert (target != null);
        this.target = target;
    }

    @NotNull public TypeRef getTarget()
    {
        return this.target;
    }


    @NotNull public TypeRef getUpperBound()
    {
        return this.target;
    }


    public int getSize()
    {
        // pointers and references are address-sized, independent of the target
        return POINTER.getSize();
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
}
