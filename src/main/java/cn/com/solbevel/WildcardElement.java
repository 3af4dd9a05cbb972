package cn.com.solbevel;

/**
 * Access path element written as "*". A property directly following it is
 * printed with "->" in some languages.
 *
 */
class WildcardElement extends AbstractElement
{
    WildcardElement()
    {
        super();
    }

    public String toString()
    {
        return "*";
    }

    /**
     * Returns the singleton so "== ElementPath.WILDCARD" holds after deserialization.
     */
    private Object readResolve()
    {
        return ElementPath.WILDCARD;
    }
}
