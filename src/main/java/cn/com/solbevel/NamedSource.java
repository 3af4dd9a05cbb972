/*
 * A TaggedSource identified by a type string and an interned name, whose ScopedMethod operand
 * stays null until setOperand is called.
 */
package cn.com.solbevel;

public class NamedSource extends TaggedSource {
    private ScopedMethod operand;
    private String type;
    private String name;

    /**
     * A null type becomes "QUASI_TYPE"; name is interned, so a null name throws
     * NullPointerException.
     */
    public NamedSource(final String type, final String name) {
        if (type == null)
            this.type = "QUASI_TYPE";
        else
            this.type = type;
        this.name = name.intern();
        this.operand = null;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    void setOperand(final ScopedMethod operand) {
        this.operand = operand;
    }

    @Override
    public TypeMeta getOperand() {
        return operand;
    }

}
