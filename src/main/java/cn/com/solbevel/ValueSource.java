/*
 * A TaggedSource wrapping one type, which it returns unchanged as its operand.
 */
package cn.com.solbevel;

public class ValueSource extends TaggedSource {
    private TypeMeta operand;

    public ValueSource(TypeMeta operand) {
        this.operand = operand;
    }

    @Override
    public TypeMeta getOperand() {
        return operand;
    }
}
