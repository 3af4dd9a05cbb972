/*
 * Base of the array types, holding the component type. The source form is the component's source
 * form followed by one pair of brackets, for every subclass.
 */
package cn.com.solbevel;

public abstract class WrappedArray extends TypeModel {

    public final TypeModel component;

    WrappedArray(TypeModel component) {
        this.component = component;
    }

    public TypeModel getComponent() {
        return this.component;
    }

    @Override
    public String toSourceString() {
        return new StringBuilder(String.valueOf(this.component.toSourceString())) + "[]";
    }
}
