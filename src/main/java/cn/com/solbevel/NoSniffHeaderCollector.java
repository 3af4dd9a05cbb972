/*
 * Records calls whose first argument value is named X-Content-Type-Options while the second value
 * is known but not named nosniff. Each call is checked before its children are visited, and
 * matches build up in one list for the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class NoSniffHeaderCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final NoSniffRule owner;

    NoSniffHeaderCollector(NoSniffRule Owner) {
        super();
        this.owner = Owner;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    @Override
    public Object visit(FunctionCall Node, Object Data) {
        checkNoSniffHeader(Node);
        super.accept(Node, Data);
        return null;
    }

    private void checkNoSniffHeader(FunctionCall Node) {
        if (Node == null)
            return;
        List<ResolvedType> Args = this.owner.getArgValues(Node);
        // Fewer than two argument values leaves nothing to compare, so the call is skipped.
        if (Args.size() < 2)
            return;
        ConstValue headerName = Args.get(0).getTypeSet();
        if (headerName == null)
            return;
        // Calls setting any other header name are ignored.
        if (!headerName.isNamed("X-Content-Type-Options"))
            return;
        ConstValue headerValue = Args.get(1).getTypeSet();
        // A second argument with no constant value is skipped rather than reported, so only a
        // known, different value is flagged.
        if (headerValue == null)
            return;
        if (headerValue.isNamed("nosniff"))
            return;
        this.results.add(Node);
    }
}
