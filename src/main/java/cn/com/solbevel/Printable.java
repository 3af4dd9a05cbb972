package cn.com.solbevel;

import java.io.Serializable;

/**
 * A part of a matched expression, usually just a literal value or a hook
 * as a reference to something in the program
 */
public abstract class Printable implements Serializable {

    protected Printable() {}

    public abstract void appendTo(StringBuilder sb, boolean verbose);

    /**
     * Always renders in verbose form. Callers that want short names call appendTo directly.
     */
    public final String render() {
            final StringBuilder sb = new StringBuilder();
            appendTo(sb, true);
            return sb.toString();
    }

}
// End Printable.java
