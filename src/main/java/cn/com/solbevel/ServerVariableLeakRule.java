/*
 * Reports server-variable reads whose second argument has no known constant, is a null constant,
 * or matches a list of client- and connection-related variable names; ServerVariableLeakVisitor
 * does the matching and each hit gets an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class ServerVariableLeakRule extends PairRule {

    static final Pattern httpRequestPattern = Pattern.compile("System\\.Web\\.(HttpRequest|HttpRequestBase)");

    /**
     * Matched against the whole constant text, case-sensitively; HTTP_.+ admits any header
     * variable such as HTTP_USER_AGENT but not a bare HTTP_.
     */
    static final Pattern serverVariablePattern = Pattern.compile("ALL_HTTP|ALL_RAW|AUTH_USER|"
            + "CERT_COOKIE|CERT_ISSUER|CERT_SERIALNUMBER|CERT_SERIALNUMBER|CERT_SERVER_ISSUER|"
            + "CERT_SERVER_SUBJECT|CERT_SUBJECT|HTTP_.+|PATH_INFO|PATH_TRANSLATED|QUERY_STRING|"
            + "REMOTE_ADDR|REMOTE_HOST|REQUEST_METHOD");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        ServerVariableLeakVisitor visitor = new ServerVariableLeakVisitor(this);

        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "A4AEFCB3-EFDE-45BD-8FEC-74C3C8F67151";
    }

}
