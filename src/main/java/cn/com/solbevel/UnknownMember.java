package cn.com.solbevel;

/**
 * Represents a totally unknown member.
 *
 * Created when a member is requested from a {@link DynamicType} that does not have it.
 */
public class UnknownMember extends FieldMeta {


    /**
     * Owner, name, type and modifiers pass unchanged to FieldMeta.
     */
    public UnknownMember(TypeMeta owner, final String name, final TypeRef type, ModifierSet modifiers) {
        super(owner, name, type, modifiers);
    }
}
