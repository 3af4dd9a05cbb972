/*
 * Reports every read of the accept-any-certificate validator on HttpClientHandler by walking a
 * block with a CertValidatorVisitor and pairing each collected call with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class DangerousCertValidatorRule extends PairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        CertValidatorVisitor visitor = new CertValidatorVisitor(this);
        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        // Fixed rule identifier, returned as is.
        return "05A534D4-DFA5-45EC-B74C-6CA86A980EA6";
    }

}
