/*
 * Reports string literals that contain a backslash but none of the characters [ ] { } ^ $ * ? +,
 * gathered by a PathStringVisitor and paired with empty element paths.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class PathSeparatorRule extends PairRule {

    public final static Pattern backslashPattern = Pattern.compile(".*\\\\.*");

    /**
     * Any one of these characters excludes a literal, so C:\temp\log is reported while \d+ is
     * skipped because of the +.
     */
    public final static Pattern specialCharPattern = Pattern.compile(".*\\[.*|.*\\{.*|.*\\].*|.*\\}.*|.*\\^.*|.*\\$.*|.*\\*.*|.*\\?.*|.*\\+.*");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        PathStringVisitor visitor = new PathStringVisitor(this);
        block.accept(visitor, null);
        List<LiteralExpression> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "83A1B940-E383-4312-9850-6990AFC5723C";
    }

}
