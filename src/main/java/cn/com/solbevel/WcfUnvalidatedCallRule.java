/*
 * Runs a contract visitor over a block and turns each call it matches into a reported pair.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports calls to methods that implement an operation of a ServiceContract type, unless the
 * method is in the WCF_Validation scope.
 */
public class WcfUnvalidatedCallRule extends PairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        WcfContractVisitor visitor = new WcfContractVisitor(this);

        // The visitor gathers its matching calls while it walks the block.
        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            // Each call is paired with the empty element path; a block with no matches gives an
            // empty list.
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "EB36A591-79DE-4779-B3F2-79030B8C7277";
    }

}
