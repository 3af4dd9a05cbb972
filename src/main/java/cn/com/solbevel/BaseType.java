/*
 * Type model that rebasing simply replaces with the given base.
 */
package cn.com.solbevel;

public abstract class BaseType extends TypeModel {

    BaseType() {
    }

    @Override
    protected TypeModel rebase(TypeModel base) {
        return base;
    }
}
