/*
 * Abstract pattern literal that tests a constant for a match and renders its source;
 * getBooleanValue defaults to null.
 */
package cn.com.solbevel;

import java.io.Serializable;

abstract class Literal implements Serializable {

    public Boolean getBooleanValue() {
        return null;
    }

    public abstract boolean matches(ConstValue constant, boolean nullMatchesZero);

    public abstract String toSource();

}

// End Literal.java
