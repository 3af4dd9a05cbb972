/*
 * Reports reads of path- and identity-related HTTP server variables such as PATH_TRANSLATED or
 * LOGON_USER, found by a ServerPathVariableVisitor and paired with empty element paths.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class ServerPathVariableRule extends PairRule {

    /**
     * Request types whose ServerVariables getter counts, matched as a full name.
     */
    static Pattern httpRequestPattern = Pattern.compile("System\\.Web\\.(HttpRequest|HttpRequestBase)");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        ServerPathVariableVisitor visitor = new ServerPathVariableVisitor(this);
        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "18DB0239-FF3B-4FB5-9C74-56C951DD1997";
    }

}
