/*
 * Describes one side of an escape rule: a label, a direction flag, and a VariableRule matcher
 * built from a machine variable. tryBind looks up the ReceiverKind at this binding's index in the
 * InsMapNode's getPdByIndex list and finds the call's operand for that kind. It then runs the
 * matcher on the operand, and on a match records the result in the CallFormatter under a
 * ReceiverKind. findOperand maps a ReceiverKind to the expression of the call that holds that
 * operand, and returns null when there is none.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

/**
 * One side of an escape: an input flows into the call, and an output flows out through an argument
 * or the return value.
 */
public class EscapeBinding implements Serializable {    private final String label;
    /**
     * True for an input side; it also selects the arrow that toString prints.
     */
    final boolean input;
    final VariableRule matcher;
    /**
     * Position in the rule's getPdByIndex list. It is not final because EscapeFunction may reset
     * it to 0.
     */
    int index;

    public EscapeBinding(MachineVariable desc, String s, boolean input) {
        this.label = s;
        this.input = input;
        // Exactly one of the two direction flags is set on the matcher.
        this.matcher = new VariableRule(desc, this.input, !this.input, false);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(matcher.describe()).
                append(input ? " <- " : " -> ").append(label).toString();
    }

    final boolean tryBind(InsMapNode insMapNode, FunctionCall functionCall, MatchState state, CallFormatter callFormatter) {
        // index must be a valid position in getPdByIndex, or get throws IndexOutOfBoundsException.
        Expression expr = findOperand(functionCall, insMapNode.getPdByIndex().get(this.index));
        if (expr == null) {
            return false;
        }
        // A null result from the matcher means no match.
        Printable formatterB = matcher.matchNode(expr, state);
        if (formatterB != null) {
            // An operand that is a call argument binds under its parameter kind. Otherwise it is
            // the assignment target and binds as RETURN.
            ReceiverKind kind = expr.getParent() instanceof FunctionCall
                    ? ReceiverKind.ofParameterProperty(expr)
                    : ReceiverKind.RETURN;
            // The formatter is written only after a successful match, so a failed attempt leaves
            // it unchanged.
            callFormatter.bind(kind, formatterB);
            return true;
        } else {
            return false;
        }
    }

    private static Expression findOperand(FunctionCall funCall, ReceiverKind pd) {
        // A return operand exists only when the call is the assigned value. A standalone call
        // fails to bind.
        if (pd == ReceiverKind.RETURN) {
            if (funCall.getParent() instanceof Assignment) {
                Assignment assignment = (Assignment) funCall.getParent();
                // Identity check: the call must be the assigned value, not the target. For
                // example, in x = f() this returns x.
                if (assignment.getValue() == funCall) {
                    return assignment.getTarget();
                }
            }
            return null;
        } else {
            try {
                // Argument and receiver kinds are looked up by findProperty. A ReceiverException
                // becomes null, so tryBind returns false instead of throwing.
                return ReceiverKind.findProperty(funCall, pd);
            } catch (ReceiverException e) {
                return null;
            }
        }
    }

    @Override
    public boolean equals(Object ob) {
        if (ob == this) return true;
        if (!(ob instanceof EscapeBinding)) return false;
        EscapeBinding that = (EscapeBinding) ob;
        // index is part of equality and the hash, so resetting it changes both.
        if (CompareUtils.areEqual((Object) this.label, (Object) that.label)
                && this.input == that.input
                && CompareUtils.areEqual((Object) this.matcher, (Object) that.matcher)
                && this.index == that.index) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, which keeps the two consistent.
        return new HashBuilder(17, 37).append(label).append(input).append(matcher).append(index).getHash();
    }
}
