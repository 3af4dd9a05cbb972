/*
 * Adds an Expression reference to NamedHolder, null until set.
 */
package cn.com.solbevel;

public class ReferenceHolder extends NamedHolder {
    private Expression reference;

    public Expression getReference() {
        return reference;
    }

    public void setReference(Expression reference) {
        this.reference = reference;
    }
}
