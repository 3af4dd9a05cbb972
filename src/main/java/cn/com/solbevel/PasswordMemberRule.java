/*
 * Reports password-like members: field or property accesses whose name contains passwd, password
 * or passphrase, and get_ calls whose name contains one of those words, as left after
 * PasswordMemberVisitor's filtering. Field hits come first in the result, then getter hits, each
 * with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class PasswordMemberRule extends PairRule {

    /**
     * Case-insensitive whole-name match, so userPassword or PASSWD_HASH qualify.
     */
    public static final Pattern passwordPattern = Pattern.compile("(?i).*pass(wd|word|phrase).*");

    public static final Pattern getterPattern = Pattern.compile("(?i)get_(.*)pass(wd|word|phrase).*");

    public static final Pattern setterPattern = Pattern.compile("(?i)set_(.*)pass(wd|word|phrase).*");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> patterns = new ArrayList<>();
        PasswordMemberVisitor visitor = new PasswordMemberVisitor(this);

        block.accept(visitor, null);
        List<FieldAccessExpr> matches = visitor.getPasswordProperties();
        for (ResolvedType match : matches) {
            patterns.add(Pair.of(match, ElementPath.EMPTY));
        }

        List<FunctionCall> matches2 = visitor.getPasswordGetters();
        for (ResolvedType match : matches2) {
            patterns.add(Pair.of(match, ElementPath.EMPTY));
        }

        return patterns;
    }

    @Override
    public String getId() {
        return "B9633299-DF9A-4AB1-A6A9-51FA5D5CFF1A";
    }

}
