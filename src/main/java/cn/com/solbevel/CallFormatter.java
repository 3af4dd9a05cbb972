/*
 * Renders one matched call as text: an optional "result = " prefix, an optional "receiver."
 * prefix, the callee name, then a parenthesized argument list. Formatters are registered per
 * ReceiverKind through bind before appendTo runs. Each argument then looks up its formatter by
 * kind, and "?" is printed where nothing was bound.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CallFormatter extends Printable {

    private final FunctionCall functionCall;
    /**
     * Holds one formatter per kind; binding the same kind again replaces the earlier one, because
     * HashMap.put overwrites.
     */
    private final Map<ReceiverKind, Printable> args = new HashMap<ReceiverKind, Printable>();

    CallFormatter(FunctionCall functionCall) {
        this.functionCall = functionCall;
    }

    public void bind(ReceiverKind kind, Printable formatter) {
        args.put(kind, formatter);
    }

    @Override
    public void appendTo(StringBuilder sb, boolean pythonLike) {
        String calleeName;
        // Counts leading argument expressions left out of the printed list; each of the three
        // flags below adds one, so a callee with a receiver and an outer-class parameter gives
        // skip 2 and printing starts at index 2.
        int skip = 0;
        if (functionCall.resolveFunction() != null) {
            FunctionDescriptor calleeProc = functionCall.resolveFunction();
            calleeName = ExpressionNames.buildQualifiedName(calleeProc, true, false);
            // implicit leading parameters are not printed
            if (calleeProc.hasReceiver()) {
                ++skip;
            }
            if (calleeProc.isExternalLike()) {
                ++skip;
            }
            if (calleeProc.hasOuterClassParam()) {
                ++skip;
            }
        } else if (functionCall.getReferencedName() != null) {
            calleeName = functionCall.getReferencedName();
        } else {
            // Used when the call has neither a resolved function nor a referenced name.
            calleeName = "<indirect call>";
        }

        if (args.containsKey(ReceiverKind.RETURN)) {
            args.get(ReceiverKind.RETURN).appendTo(sb, pythonLike);
            sb.append(" = ");
        }
        if (args.containsKey(ReceiverKind.THIS)) {
            args.get(ReceiverKind.THIS).appendTo(sb, pythonLike);
            sb.append(".");
        }
        sb.append(calleeName);

        sb.append("(");
        List<Expression> paramExprs = functionCall.getArguments();
        // The separator goes before every argument except the first printed one; if skip is at
        // least the argument count, the output is just "()".
        for (int i = skip; i < paramExprs.size(); i++) {
            if (i != skip) {
                sb.append(", ");
            }
            ReceiverKind kind = ReceiverKind.ofParameterProperty(paramExprs.get(i));
            if (args.containsKey(kind)) {
                args.get(kind).appendTo(sb, pythonLike);
            } else {
                sb.append("?");
            }
        }
        sb.append(")");
    }
}
