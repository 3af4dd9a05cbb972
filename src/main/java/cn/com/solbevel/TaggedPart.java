/*
 * Renders a wrapped part as name(part), e.g. tag "&" around x gives "&(x)"; the verbose flag
 * passes through to the wrapped part.
 */
package cn.com.solbevel;

/**
 * Label applied to a printable part
 */
public class TaggedPart extends Binding {
    private final String functionName;

    protected TaggedPart(Printable wrapped, String functionName) {
        super(wrapped);
        this.functionName = functionName;
    }

    @Override
    public void appendTo(StringBuilder sb, boolean verbose) {
        sb.append(functionName).append("(");
        wrapped.appendTo(sb, verbose);
        sb.append(")");
    }

}

// End TaggedPart.java
