/*
 * Runs a HardcodedPasswordComparisonVisitor over a function and returns the comparison calls it
 * flags. The class also owns the name pattern that visitor uses.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class HardcodedPasswordComparisonRule extends SecurityRule {
    
    /**
     * Case-insensitive and matched over the whole name, so names such as userPwd or PASSWORD_HASH
     * match.
     */
    final static Pattern passwordPattern = Pattern.compile("(?i).*(pass(wd|word)|pwd).*");
    
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        HardcodedPasswordComparisonVisitor visitor = new HardcodedPasswordComparisonVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "6AC85128-6A6E-4520-9332-385985E37A1B";
    }
}
