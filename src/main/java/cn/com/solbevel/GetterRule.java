/*
 * Pairs the first parameter slot with the receiver slot for methods whose whole name is get_
 * followed by at least one character. methodSignature replaces the results field with a new list
 * before collecting and returns that list. A later call therefore swaps in another list and leaves
 * earlier returned lists untouched.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class GetterRule extends WrappedRule {
    /**
     * Holds the entries collected for the most recent descriptor passed in.
     */
    List<NullSafePair<ReceiverRef>> results = new ArrayList<>();

    @Override
    public List<NullSafePair<ReceiverRef>> methodSignature(FunctionDescriptor md) {
        results = new ArrayList<>();
        collectGetter(md);
        return results;
    }

    private void collectGetter(FunctionDescriptor md) {
        {
            if (md == null) {
                return;
            }

            // String.matches tests the whole name, and ".+" needs at least one character, so a
            // bare get_ is rejected.
            final String FUNC_REGEXP = "get_(.+)";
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
            // A get_ method with no parameters ends here. For example, get_Item(int) yields the
            // pair (parameter 0, receiver).
            if (params.isEmpty()) {
                return;
            }

            AnalysisPair p = params.get(0);

            NullSafePair<AnalysisPair> r = new NullSafePair<>(p, a);

            results.add(new NullSafePair<>(toSlotPath(r.first), toSlotPath(r.second)));
        }
    }

    @Override
    public String getId() {
        return "DF3BD4AC-C9FA-4C11-AD3C-EA3567469DEE";
    }
}
