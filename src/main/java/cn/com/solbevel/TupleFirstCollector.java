/*
 * Records set_First calls on types matching TupleFirstRule.TUPLE_PATTERN, pairing the first
 * argument's resolved type with the receiver's. Each failed check returns early, so a call adds at
 * most one pair. TupleFirstRule creates one collector per block and reads getPairs afterwards.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TupleFirstCollector extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();
    final TupleFirstRule owner;

    public TupleFirstCollector(TupleFirstRule owner) {
        this.owner = owner;
    }

    public List<Pair<ResolvedType, ResolvedType>> getPairs() {
        return pairs;
    }

    private void collectFirst(FunctionCall n) {
        {
            FunctionDescriptor m = n.resolveFunction();

            if (m == null) {
                return;
            }

            String methodName = m.getName();

            if (!"set_First".equals(methodName)) {
                return;
            }

            TypeMeta tm = m.getOwner();

            if (tm == null) {
                return;
            }

            // The owning rule's pattern accepts both Triplet and Pair, so set_First on either type
            // is handled.
            if (!owner.implementsMatchingType(tm, TupleFirstRule.TUPLE_PATTERN)) {
                return;
            }

            NodePair nr = TupleFirstRule.getReceiverRef(n);
            if (nr == null) {
                return;
            }

            ResolvedType v = nr.getNodeOrFallback();

            if (v == null) {
                return;
            }

            List<NodePair> narrgs = owner.getArgRefs(n);
            if (narrgs.isEmpty()) {
                return;
            }

            // The value being set is the first argument. A null entry here ends the call without
            // adding a pair.
            NodePair n_arr_0 = narrgs.get(0);

            if (n_arr_0 == null) {
                return;
            }

            ResolvedType value = n_arr_0.getNodeOrFallback();

            if (value == null) {
                return;
            }

            // The value is on the left and the receiver on the right, matching how the rule
            // assigns paths.
            pairs.add(Pair.of(value, v));
        }
    }

    @Override
    public Object visit(FunctionCall n, Object arg) {
        collectFirst(n);
        super.visit((ProgramNode) n, arg);
        return null;
    }
}
