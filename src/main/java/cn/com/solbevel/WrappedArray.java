package cn.com.solbevel;

public abstract class WrappedArray extends TypeRef {

    public final TypeRef component;

    WrappedArray(TypeRef component) {
        this.component = component;
    }

    public TypeRef getComponent() {
        return this.component;
    }

    /**
     * Always writes "[]", whether or not the layer has a known size.
     */
    @Override
    public String toSourceString() {
        return new StringBuilder(String.valueOf(this.component.toSourceString())) + "[]";
    }
}
