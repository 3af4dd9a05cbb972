/*
 * Records function calls, on behalf of a BeginRequestRule, by their resolved argument values. A
 * call is recorded when it has no argument values, or when it has exactly two and neither the
 * header-name nor the value comparison matches. Every call's children are visited whether or not
 * it was recorded.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class NoSniffCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final BeginRequestRule owner;

    public NoSniffCollector(BeginRequestRule OwnerRule) {
        super();
        this.owner = OwnerRule;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    @Override
    public Object visit(FunctionCall Node, Object Data) {
        if (Node == null)
            return null;

        List<ResolvedType> Args = this.owner.getArgValues(Node);
        // A call with no argument values is recorded at once, since there is no header name to
        // compare.
        if (Args.size() == 0) {
            this.results.add(Node);
            super.accept(Node, Data);
            return null;
        }
        // Reached only with at least one argument value, so index 0 is safe.
        ConstValue headerName = Args.get(0).getTypeSet();

        // Both comparisons must fail: arguments ("Cache-Control", "no-cache") are recorded, while
        // a first value that constEquals X-Content-Type-Options is never recorded here.
        if (Args.size() == 2 && !this.owner.constEquals(headerName, "X-Content-Type-Options") && !this.owner.constEquals(Args.get(1).getTypeSet(), "nosniff")) {
            this.results.add(Node);
            super.accept(Node, Data);
            return null;
        }
        super.accept(Node, Data);

        return null;
    }
}
