/*
 * Appends a fixed return label and a space, then the wrapped part with the same verbose flag.
 */
package cn.com.solbevel;

class ReturnPrinter extends Binding {

    ReturnPrinter(Printable wrapped) {
        super(wrapped);
    }

    @Override
    public void appendTo(StringBuilder sb, boolean verbose) {
        sb.append("返回 ");
        wrapped.appendTo(sb, verbose);
    }

}

// End ReturnPrinter.java
