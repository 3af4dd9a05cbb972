/*
 * Pairs the return slot with the receiver slot for the StackTrace and Message getters of types
 * that implement EXCEPTION_TYPE. findExceptionMember runs the checks and returns null when any of
 * them fails. methodSignature turns a non-null result into a single entry, so the list it returns
 * holds zero or one entry.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ExceptionMemberRule extends WrappedRule {

    private static String EXCEPTION_TYPE = "System.Exception";

    /**
     * matches() needs the whole name to fit, so a name such as get_MessageText is rejected.
     */
    private Pattern memberPattern = Pattern.compile("get_StackTrace|get_Message");

    private NullSafePair<AnalysisPair> findExceptionMember(FunctionDescriptor md) {
        {
            String methodName = md.getName();

            if (!memberPattern.matcher(methodName).matches()) {
                return null;
            }

            TypeMeta tm = md.getOwner();

            if (tm == null) {
                return null;
            }

            if (!implementsType(tm, EXCEPTION_TYPE)) {
                return null;
            }

            AnalysisPair a = getReceiverSlot(md);

            if (a == null) {
                return null;
            }

            AnalysisPair p = getReturnSlot(md);

            // First is the return slot and second is the receiver. methodSignature converts them
            // in that order.
            return new NullSafePair<AnalysisPair>(p, a);
        }
    }

    @Override
    public List<NullSafePair<ReceiverRef>> methodSignature(FunctionDescriptor md) {
        List<NullSafePair<ReceiverRef>> results = new ArrayList<>();

        // A null here covers every rejected case: a wrong name, no owner, an owner that is not an
        // exception, or no receiver slot.
        NullSafePair<AnalysisPair> r = findExceptionMember(md);
        if (r != null) {
            results.add(new NullSafePair<>(toSlotPath(r.first), toSlotPath(r.second)));
        }

        return results;
    }

    @Override
    public String getId() {
        return "35604BB9-EC2E-49BF-A027-FA61C7F5CAC5";
    }
}
