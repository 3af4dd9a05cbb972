/*
 * Renders a matched function call as text. The constructor fixes how argument slot 0 is treated
 * and which name is printed. putArg then fills argument slots by position, and appendTo writes the
 * qualifier, the name and a parenthesised argument list. Each run of consecutive empty slots up to
 * the highest filled index becomes a single ellipsis marker.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

class CallPrinter extends Printable {
    private final String name;
    private final QualifierKind qualifierKind;
    private final Map<Integer, Printable> args = new HashMap<>();
    private int maxIndex = -1;

    /**
     * With a qualifier, a constructor prints as "q = name(...)" (ASSIGN) and any other function as
     * "q.name(...)" (CALL). Without one, a function that has a receiver skips slot 0 (IGNORE), and
     * anything else prints from slot 0 (NONE).
     */
    CallPrinter(FunctionCall call, FunctionDescriptor resolvedFunction, boolean hasQualifier) {
        if (hasQualifier) {
            if (resolvedFunction != null && resolvedFunction.isConstructor()) {
                qualifierKind = QualifierKind.ASSIGN;
            } else {
                qualifierKind = QualifierKind.CALL;
            }
        } else {
            if (resolvedFunction != null && resolvedFunction.hasReceiver()) {
                qualifierKind = QualifierKind.IGNORE;
            } else {
                qualifierKind = QualifierKind.NONE;
            }
        }

        // An unresolved function is expected only for a FunCallExpr (asserted) and prints under
        // the fixed indirect-call name.
        if (resolvedFunction == null) {
            assert call instanceof FunCallExpr : call;
            this.name = FunctionCallRule.INDIRECT_CALL;
        } else if (resolvedFunction instanceof IntTypeSymbol) {
            this.name = call.getReferencedName();
        } else {
            this.name = ExpressionNames.buildQualifiedName(resolvedFunction, true, false);
        }
    }

    /**
     * A second put at the same index replaces the earlier part. maxIndex only grows, so empty
     * slots below it still print as gaps.
     */
    void putArg(int index, Printable qualifier) {
        this.args.put(index, qualifier);
        this.maxIndex = Math.max(this.maxIndex, index);
    }

    @Override
    public void appendTo(StringBuilder buf, boolean idString) {
        // CALL and ASSIGN dereference slot 0, so putArg(0, ...) must have been called before
        // appendTo for those kinds.
        Printable qual = args.get(0);
        boolean suppress = false;
        int i = 0;

        switch (qualifierKind) {
            case CALL:
                i = 1;
                qual.appendTo(buf, idString);
                buf.append(".");
                break;
            case ASSIGN:
                i = 1;
                int start2 = buf.length();
                qual.appendTo(buf, false);
                // A qualifier that prints exactly as the inline label is erased, and no " = " is
                // written, so the call stands alone.
                if (buf.substring(start2).equals(ControlFlowStateFinding.inlineLabel)) {
                    buf.setLength(start2);
                } else {
                    buf.append(" = ");
                }
                break;
            case NONE:
                break;
            case IGNORE:
                i = 1;
                break;
            default:
                assert false : "Unknown qual type " + qualifierKind;
        }

        buf.append(name).append("(");

        String sep = "";
        boolean squash = false;
        // Example with parts at 1 and 4 under CALL: i=1 writes a1; i=2 writes ", " and the
        // ellipsis; i=3 adds nothing because squash is set; i=4 writes ", a4", giving "name(a1,
        // <ellipsis>, a4)".
        for (; i <= maxIndex; i++) {
            Printable p = args.get(i);

            if (p != null) {
                squash = false;
                buf.append(sep);
                p.appendTo(buf, idString);
            } else if (!squash) {
                squash = true;
                buf.append(sep);
                UnknownEndMarker.ELLIPSIS_RESULT.appendTo(buf, idString);
            }
            sep = ", ";
        }
        buf.append(")");
    }
}
