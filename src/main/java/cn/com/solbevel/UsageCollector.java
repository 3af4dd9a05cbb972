/*
 * Fills a caller-owned map as the walk meets assignments: each assignment whose target is a
 * temporary variable adds the index of its value to that variable's set. The map is shared with
 * the caller and only ever grows here.
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * Records, for each temporary of one function, the ids of the values assigned to it: the map gets
 * the element as key and a PersistentSet of node ids as value. The function's nodes get their
 * ids first, so the ids can be looked up with FunDecl.getNodeById.
 */
class UsageCollector extends DefaultNodeVisitor<Void, Void> {

    private final Map<VariableDeclaration, PersistentSet<Integer>> definitions;

    UsageCollector(Map<VariableDeclaration, PersistentSet<Integer>> definitions, FunDecl function) {
        this.definitions = definitions;
        function.checkSsaInit();
    }

    @Override
    public Void visit(Assignment assignment, Void unused) {
        Expression target = assignment.getTarget();
        if (target != null && target.isVariable() && assignment.getValue() != null) {
            VariableDeclaration decl = target.asVariable().getVarDecl();
            if (decl != null && decl.isTemporary()) {
                PersistentSet<Integer> ids = definitions.get(decl);
                // The result of plus is stored back, so a first assignment starts from the empty
                // set and a repeated index leaves the set as it was; e.g. t = a; t = b; records
                // both value indices under t.
                definitions.put(decl, (ids == null ? PersistentSet.<Integer>empty() : ids).plus(assignment.getValue().getIndex()));
            }
        }
        // Continues into the children, so assignments nested in this one are recorded too.
        return super.visit(assignment, unused);
    }
}
