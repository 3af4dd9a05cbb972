/*
 * The wildcard name segment: it matches any NameElement and any PropertyElement that accepts
 * ANY_NAME, and stays the single ElementPath.ANY_NAME instance.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * "Widened" access path segment matching any NameElement
 *
 */
class AnyNameElement extends NameElement
{
    AnyNameElement()
    {
        super();
    }

    private Object readResolve()
    {
        return ElementPath.ANY_NAME;
    }



    @Override
    public boolean equals(Object other)
    {
        if(this==other)
            return true;

        return false;
    }


    @Override
    public int hashCode() {
        return 968926321;
    }


    @Override
    public boolean matches(PathElement other) {
        return this==other
                || other instanceof NameElement
                || (other instanceof PropertyElement && other.matches(this));
    }

    /**
     * With a null value, the inherited comparison puts this before every NameElement holding a
     * value and returns 0 for another valueless one.
     */
    @Override
    public int compareWith(@NotNull PathElement o) {
        if(this==o)
            return 0;

        return super.compareWith(o);
    }
}
