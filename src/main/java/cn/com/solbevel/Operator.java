/*
 * Lists the tree's operators with their printed text; isUnary and isPostfix classify the four
 * one-operand operators.
 */
package cn.com.solbevel;

/**
 * Operators of the program tree. The front end writes an operator as its ordinal here
 * (OpExpBean.operatorIndex), so the order of the constants is part of the input format.
 */
public enum Operator {
    /**
     * REF has ordinal 0, EQUAL 5 and NOT_EQUAL 6, so moving or inserting a constant shifts every
     * index after it.
     */
    REF("&"),
    LESS_THAN("<"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN(">"),
    GREATER_THAN_EQUAL(">="),
    EQUAL("=="),
    NOT_EQUAL("!="),
    ADD("+"),
    SUBTRACT("-"),
    MULTIPLY("*"),
    DIVIDE("/"),
    MOD("%"),
    AND("and"),
    OR("or"),
    NOT("!"),
    LSHIFT("<<"),
    RSHIFT(">>"),
    BWRSHIFT(">>>"),
    BWCOMPLEMENT("~"),
    ARRAYLEN(".length"),
    AS("as"),
    IS("is"),
    CONCATENATE("||"),
    COALESCE("??"),
    EXPONENT("**"),
    XOR("xor"),
    IN("in"),
    LIKE("like"),
    BETWEEN("between");

    private final String text;

    Operator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getSymbol() {
        // Returns the same string as getText; the two are interchangeable.
        return getText();
    }

    /**
     * The operators that UnaryExpression holds.
     */
    public boolean isUnary() {
        return this == REF || this == NOT || this == BWCOMPLEMENT || this == ARRAYLEN;
    }

    public boolean isPostfix() {
        // ARRAYLEN is the only postfix operator, its text .length following the operand.
        return this == ARRAYLEN;
    }
}
