/*
 * Hands out consecutive integers from zero, one per SsaVariable, and keeps them in a map owned by
 * this instance. Expression and typed-node lookups reduce to the variable that an expression
 * reads, and null at any step yields null.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbers the SSA versions of one function's variables, in the order they are first asked for. An
 * expression is numbered by the version it reads; one that reads none has no number.
 */
public class VariableNumbering {

    private final FunDecl function;
    private final Map<SsaVariable, Integer> numbers = new HashMap<>();

    public VariableNumbering(FunDecl function) {
        this.function = function;
    }

    public Integer numberOf(SsaVariable variable) {
        if (variable == null) {
            return null;
        }
        // The map's size before insertion is the next number: asking for a, b, then a again gives
        // 0, 1, 0.
        return this.numbers.computeIfAbsent(variable, v -> this.numbers.size());
    }

    public Integer numberOfNode(Expression node) {
        return node == null ? null : numberOf(node.toSubject());
    }

    public Integer findNumber(ResolvedType node) {
        return node instanceof Expression ? numberOfNode((Expression) node) : null;
    }

    @Override
    public String toString() {
        return this.function + ": " + this.numbers;
    }
}
