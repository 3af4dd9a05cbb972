/*
 * Rule whose collectMatches runs a NullComparisonVisitor built with this rule over each function
 * and returns its getNullComparisons list.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class PasswordPatternRule extends SecurityRule {
    /**
     * Under matches(), only the whole names passwd, password or pwd, in any case, qualify.
     */
    static final Pattern passwordOrPwdPattern = Pattern.compile("(?i)pass(wd|word)|pwd");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        NullComparisonVisitor visitor = new NullComparisonVisitor(this);
        fun.accept(visitor, null);

        return visitor.getNullComparisons();
    }

    @Override
    public String getId() {
        return "80C0AC65-2019-42B9-8896-E85D5FA449E8";
    }
}
