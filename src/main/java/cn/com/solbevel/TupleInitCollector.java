/*
 * Finds init^ calls on types matching TupleInitRule.TUPLE_PATTERN. It pairs the resolved type of
 * each of the first two arguments with the receiver's type. TupleInitRule creates one collector
 * per block and reads getPairs after the walk. An accepted call adds up to two pairs, and a
 * rejected one adds none.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TupleInitCollector extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();
    final TupleInitRule owner;

    public TupleInitCollector(TupleInitRule owner) {
        this.owner = owner;
    }

    public List<Pair<ResolvedType, ResolvedType>> getPairs() {
        return pairs;
    }

    private void collectInit(FunctionCall n) {
        {
            FunctionDescriptor m = n.resolveFunction();

            if (m == null) {
                return;
            }

            String methodName = m.getName();

            if (!"init^".equals(methodName)) {
                return;
            }

            TypeMeta tm = m.getOwner();

            if (tm == null) {
                return;
            }

            if (!owner.implementsMatchingType(tm, TupleInitRule.TUPLE_PATTERN)) {
                return;
            }

            NodePair nr = TupleInitRule.getReceiverRef(n);
            if (nr == null) {
                return;
            }

            ResolvedType v = nr.getNodeOrFallback();
            if (v == null) {
                return;
            }

            List<NodePair> narrgs = owner.getArgRefs(n);
            // At least two arguments are required. subList(0, 2) then limits the loop to the first
            // two, so a third argument, as a Triplet would take, is never paired.
            if (narrgs.size() < 2) {
                return;
            }

            for (NodePair narg : narrgs.subList(0, 2)) {
                // Skipping works per argument: if the first argument has no resolved type, the
                // second can still yield a pair.
                if (narg == null) {
                    continue;
                }

                ResolvedType a = narg.getNodeOrFallback();
                if (a == null) {
                    continue;
                }

                pairs.add(Pair.of(a, v));
            }
        }
    }

    @Override
    public Object visit(FunctionCall n, Object arg) {
        // The call is checked before super.visit handles the node.
        collectInit(n);
        super.visit((ProgramNode) n, arg);
        return null;
    }
}
