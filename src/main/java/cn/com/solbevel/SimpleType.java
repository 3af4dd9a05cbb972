/*
 * Base for types that are their own upper bound; subclasses supply everything else.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleType
    extends TypeRef
{
    SimpleType()
    {
    }

    @NotNull public TypeRef getUpperBound()
    {
        return this;
    }
}
