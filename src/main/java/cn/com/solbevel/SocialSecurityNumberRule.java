/*
 * Reports field or property accesses whose name looks like a social security number, collected by
 * SocialSecurityNumberVisitor and paired with empty element paths.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class SocialSecurityNumberRule extends PairRule {

    /**
     * Case-insensitive whole-name match: socialSecurityNo, SSN_Value and employeeSsn all qualify.
     */
    static final Pattern ssnPattern = Pattern.compile("(?i).*social.*security.*(num|no).*|^ssn.*|.*ssn$");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        SocialSecurityNumberVisitor visitor = new SocialSecurityNumberVisitor(this);
        block.accept(visitor, null);
        List<FieldAccessExpr> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "0AB74930-74E5-4E2A-B25D-B16EBA8CA9D1";
    }

}
