/*
 * The wildcard index segment: it matches every IndexElement, carries no value, and is kept as the
 * single shared ElementPath.ANY_INDEX instance, even across deserialization.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * "Widened" access path segment matching any IndexElement
 *
 */
class AnyIndexElement extends IndexElement
{
    AnyIndexElement()
    {
        super();
    }

    /**
     * Deserialized copies are replaced by the shared instance, so identity checks against
     * ElementPath.ANY_INDEX still succeed.
     */
    private Object readResolve()
    {
        return ElementPath.ANY_INDEX;
    }

    public boolean equals(Object o) {
        if(this==o)
            return true;
        if(o==null||getClass()!=o.getClass())
            return false;
        else
            return false;
    }




    @Override
    public int hashCode() {
        return 1923470134;
    }

    @Override
    public boolean matches(PathElement other) {
        return this==other||other instanceof IndexElement;
    }

    @Override
    public int compareWith(@NotNull PathElement o) {
        if(this==o)
            return 0;

        return super.compareWith(o);
    }



}
