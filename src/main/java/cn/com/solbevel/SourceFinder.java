/*
 * Data-flow solver that finds no sources for unary nodes or calls. For an argument it uses a
 * global value the alias analyzer knows about, provided that value's declared path is the shared
 * empty path; otherwise the default lookup runs.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class SourceFinder extends DataFlowSolver {

    private final AliasAnalyzer filter;

    public SourceFinder(SummaryStore store, FunDecl function, AliasAnalyzer filter) {
        super(store, function);
        this.filter = filter;
    }

    @Override
    public List<PathChainNode> sourcesOfBinary(UnaryNode in) {
        return Collections.emptyList();
    }

    @Override
    public List<PathChainNode> sourcesOfCall(FunctionCall call) {
        return Collections.emptyList();
    }

    @Override
    public List<PathChainNode> sourcesOfArgument(Expression ref) {
        Collection<? extends GlobalValueSource> aliasEdges = filter.getAliasEdges(ref);
        if (!aliasEdges.isEmpty()) {
            // Only the first alias edge is examined; any further edges are never considered.
            GlobalValueSource source = aliasEdges.iterator().next();
            AccessPathRef d = source.getDeclaredType();
            if (d.path == ElementPath.EMPTY) {
                return Arrays.asList(new PathChainNode[]{new DefaultNode(this, new ValueWrapper(d.base))});
            }
        }
        return super.sourcesOfArgument(ref);
    }

}
