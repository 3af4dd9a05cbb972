/*
 * Reports references to variables whose names contain passwd, password or passphrase, ignoring
 * case, that PasswordNameVisitor did not remove after an assignment to a variable of the same
 * name, each paired with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class PasswordNameRule extends PairRule {

    public static final Pattern passwordPattern = Pattern.compile("(?i).*pass(wd|word|phrase).*");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> patterns = new ArrayList<>();
        PasswordNameVisitor visitor = new PasswordNameVisitor(this);
        block.accept(visitor, null);
        List<VarNode> matchList = visitor.getMatches();
        for (ResolvedType match : matchList) {
            patterns.add(Pair.of(match, ElementPath.EMPTY));
        }
        return patterns;
    }

    @Override
    public String getId() {
        return "AD9E66C7-4D28-4F90-9000-D8104B0002F7";
    }

}
