/*
 * Walks a tree and records one pair for each call to Add or set_Item on a type implementing
 * System.Collections.Hashtable. The pair holds the first argument's resolved type and the
 * receiver's resolved type. HashtableAddRule creates one collector per block, passes it to accept,
 * then reads getPairs. The list only grows, so reusing a collector would accumulate pairs across
 * walks.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class HashtableAddCollector extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();
    final HashtableAddRule owner;

    public HashtableAddCollector(HashtableAddRule owner) {
        this.owner = owner;
    }

    public List<Pair<ResolvedType, ResolvedType>> getPairs() {
        return pairs;
    }

    /**
     * Each check returns without adding anything, so a call contributes at most one pair.
     */
    private void collectAdd(FunctionCall n) {
        FunctionDescriptor m = n.resolveFunction();

        if (m == null) {
            return;
        }

        String name = m.getName();

        if (!"Add".equals(name) && !"set_Item".equals(name)) {
            return;
        }

        TypeMeta tm = m.getOwner();

        if (tm == null) {
            return;
        }

        if (!HashtableAddRule.implementsType(tm, "System.Collections.Hashtable")) {
            return;
        }

        NodePair nr = HashtableAddRule.getReceiverRef(n);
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

        // Only the first argument is used. For Add(key, value) and the indexer setter, that is the
        // key.
        NodePair n_arr_x = narrgs.get(0);

        ResolvedType a = n_arr_x.getNodeOrFallback();

        if (a == null) {
            return;
        }

        // The argument is on the left and the receiver on the right. HashtableAddRule attaches its
        // field path only to the right side.
        pairs.add(Pair.of(a, v));
    }

    @Override
    public Object visit(FunctionCall n, Object arg) {
        // The call is checked before super.visit runs, so its pair is added ahead of anything
        // collected during that call.
        collectAdd(n);
        super.visit((ProgramNode) n, arg);
        return null;
    }
}
