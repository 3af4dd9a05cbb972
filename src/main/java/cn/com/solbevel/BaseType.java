package cn.com.solbevel;

public abstract class BaseType extends TypeRef {

    BaseType() {
    }

    /**
     * A leaf type is replaced entirely. Wrapper types rebuild their layers around this result.
     */
    @Override
    protected TypeRef rebase(TypeRef base) {
        return base;
    }
}
