/*
 * Finds calls to the method named init^ on types implementing System.Web.UI.Triplet. It pairs each
 * argument's resolved type with the receiver's. TripletInitRule runs one collector per block and
 * reads getPairs after the walk. A rejected call adds nothing, while an accepted call can add
 * several pairs.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TripletInitCollector extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();
    final TripletInitRule owner;

    public TripletInitCollector(TripletInitRule owner) {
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

            String name = m.getName();

            if (!"init^".equals(name)) {
                return;
            }

            TypeMeta tm = m.getOwner();

            if (tm == null) {
                return;
            }

            if (!TripletInitRule.implementsType(tm, "System.Web.UI.Triplet")) {
                return;
            }

            NodePair nr = TripletInitRule.getReceiverRef(n);
            if (nr == null) {
                return;
            }

            ResolvedType v = nr.getNodeOrFallback();

            if (v == null) {
                return;
            }

            List<NodePair> narrgs = owner.getArgRefs(n);
            // Calls with fewer than three arguments are skipped. With three or more, every
            // argument is used, not only the first three.
            if (narrgs.size() < 3) {
                return;
            }

            for (NodePair narg : narrgs) {
                // Null entries and unresolved arguments are skipped one at a time rather than
                // dropping the call. For example, three arguments where the second has no type
                // give two pairs.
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
