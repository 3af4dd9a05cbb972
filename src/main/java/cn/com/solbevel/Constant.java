/*
 * Printable holding a fixed string that it appends verbatim, whatever the verbose flag.
 */
package cn.com.solbevel;

public class Constant extends Printable {

    private final String text;

    public Constant(String text) {
        this.text = text;
    }

    @Override
    public void appendTo(StringBuilder sb, boolean verbose) {
        sb.append(text);
    }

}

// End Constant.java
