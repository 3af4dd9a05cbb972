/*
 * Runs a PasswordComparisonVisitor over one function declaration and returns its findings; the
 * name pattern below is shared with that visitor.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class PasswordComparisonChecker extends SecurityRule {

    /**
     * matches() needs the whole name to match, so pwd, passwd or password in any case qualify, but
     * userPassword does not.
     */
    final static Pattern passwordNamePattern = Pattern.compile("(?i)(pass(wd|word)|pwd)");
    
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        PasswordComparisonVisitor pv = new PasswordComparisonVisitor(this);
        ast.accept(pv, null);
        return pv.getFindings();
    }

    @Override
    public String getId() {
        return "BDAFBE5C-378A-4CA0-9D88-181E25977199";
    }
}
