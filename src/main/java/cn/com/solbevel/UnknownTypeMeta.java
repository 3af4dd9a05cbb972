/*
 * Singleton NullClass: the private constructor and the static INSTANCE keep it to one object,
 * built for Language2.CSHARP with "~unknown~" as both name strings, and ensureSuperTypes is the
 * only way to obtain it.
 */
package cn.com.solbevel;

/**
 * The type of what could not be resolved. There is one instance, which the name tables hand out
 * for a name they do not hold; like NullClass it has no supertypes and no fields.
 */
public class UnknownTypeMeta extends NullClass {

    private static final UnknownTypeMeta INSTANCE = new UnknownTypeMeta();

    private UnknownTypeMeta() {
        super(ScopedName.of(Language2.CSHARP), "~unknown~", "~unknown~", Language2.CSHARP);
    }

    /** The one instance. */
    public static UnknownTypeMeta ensureSuperTypes() {
        return INSTANCE;
    }
}
