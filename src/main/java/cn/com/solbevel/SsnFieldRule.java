/*
 * Reports each variable node that has a matching name and survives the collector's assignment
 * filtering, each paired with the empty path. A new collector is built on each call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class SsnFieldRule extends PairRule {
    /**
     * The pattern is case-insensitive and has three alternatives: social, security and num or no
     * in that order, a name starting with ssn, or a name ending with ssn. For example,
     * SocialSecurityNo, userSSN and ssnCount all match.
     */
    static final Pattern SSN_PATTERN = Pattern.compile("(?i).*social.*security.*(num|no).*|^ssn.*|.*ssn$");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();

        SsnNodeCollector c = new SsnNodeCollector(this);

        block.accept(c, null);

        for (ResolvedType n : c.getNodes()) {
            pairs.add(Pair.of(n, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "E2F47C21-1D65-47D5-BC79-FC8757F440BD";
    }
}
