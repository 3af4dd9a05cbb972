/*
 * A node over a field that must be static or an UnknownMember, checked by assertion.
 */
package cn.com.solbevel;

final public class ValueParameter extends NodeBase {
    public ValueParameter(FieldMeta field) {
        super(field);

        assert field.isStatic() || field instanceof UnknownMember;
    }
}
