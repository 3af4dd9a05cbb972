/*
 * Pairs the first parameter slot with the receiver slot for methods whose whole name is set_
 * followed by at least one character. Each call to methodSignature installs a new results list,
 * fills it with zero or one entry, and returns it. A later call leaves lists already returned
 * unchanged.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class SetterRule extends WrappedRule {
    /**
     * Holds the pairs collected for the most recent descriptor passed in.
     */
    List<NullSafePair<ReceiverRef>> results = new ArrayList<>();

    @Override
    public List<NullSafePair<ReceiverRef>> methodSignature(FunctionDescriptor md) {
        results = new ArrayList<>();
        collectSetter(md);
        return results;
    }

    private void collectSetter(FunctionDescriptor md) {
        {
            if (md == null) {
                return;
            }

            // String.matches tests the whole name, and ".+" needs at least one character, so a
            // bare set_ is rejected.
            final String FUNC_REGEXP = "set_(.+)";
            String memEx = md.getName();
            if (!memEx.matches(FUNC_REGEXP)) {
                return;
            }

            if (md.getOwner() == null) {
                return;
            }

            AnalysisPair a = getReceiverSlot(md);

            if (a == null) {
                return;
            }

            List<AnalysisPair> params = getParamSlots(md);

            if (params.isEmpty()) {
                return;
            }

            // Only the first parameter is paired. For a setter with more parameters, the rest are
            // ignored.
            AnalysisPair p = params.get(0);

            NullSafePair<AnalysisPair> r = new NullSafePair<>(p, a);

            results.add(new NullSafePair<>(toSlotPath(r.first), toSlotPath(r.second)));
        }
    }

    @Override
    public String getId() {
        return "DA83CBF7-2FF5-4605-A50F-B41A0F95FAD6";
    }
}
