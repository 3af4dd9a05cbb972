/*
 * Flags each expression that reads the AUTH_PASSWORD entry of an HTTP request's server variables,
 * by running an AuthPasswordVisitor over a block and pairing each call it collected with an empty
 * element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class AuthPasswordRule extends PairRule {

    /**
     * Full names of the two request types accepted as owner of the ServerVariables getter; the
     * visitor matches against this pattern.
     */
    static Pattern httpRequestPattern = Pattern.compile("System\\.Web\\.(HttpRequest|HttpRequestBase)");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        AuthPasswordVisitor visitor = new AuthPasswordVisitor(this);
        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "929A3B81-68C8-4BE7-B223-AF59CEF5A9AF";
    }

}
