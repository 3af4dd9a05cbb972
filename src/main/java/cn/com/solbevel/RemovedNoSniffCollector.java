/*
 * Records calls that reference a member named Remove when their first argument value is named
 * X-Content-Type-Options. Each call is checked before its children are visited, and matches build
 * up in one list for the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class RemovedNoSniffCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final RemovedNoSniffRule owner;

    RemovedNoSniffCollector(RemovedNoSniffRule Owner) {
        super();
        this.owner = Owner;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    @Override
    public Object visit(FunctionCall Node, Object Data) {
        checkRemovedNoSniffHeader(Node);
        super.accept(Node, Data);
        return null;
    }

    private void checkRemovedNoSniffHeader(FunctionCall Node) {
        if (Node == null)
            return;
        // The name filter runs first, so argument values are computed only for Remove calls.
        if (!"Remove".equals(Node.getReferencedName()))
            return;
        List<ResolvedType> Args = this.owner.getArgValues(Node);
        // A Remove call with no argument values has no header name and is ignored.
        if (Args.isEmpty())
            return;
        ConstValue headerName = Args.get(0).getTypeSet();
        if (headerName == null)
            return;
        if (!headerName.isNamed("X-Content-Type-Options"))
            return;
        this.results.add(Node);
    }
}
