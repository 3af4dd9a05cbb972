package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Flags password-like fields that are initialized with an empty value.
 */
public class InitPasswordChecker extends SecurityRule {

    /**
     * A name matching either pattern counts, e.g. adminPasswd or dbPwd.
     */
    final static Pattern passwordPattern = Pattern.compile("(?i).*pass(wd|word).*");
    final static Pattern pwdPattern = Pattern.compile("(?i).*pwd.*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        // The visitor is built even when it does not run, so a non-initializer function returns
        // its empty list.
        InitPasswordVisitor pfv = new InitPasswordVisitor(this);
        // Only initializer functions are inspected
        if (ast.getName().equals("init^"))
            ast.accept(pfv, null);
        return pfv.getFindings();

    }

    @Override
    public String getId() {
        return "7D375F71-E447-4B00-BAE7-9749326ADBC8";
    }

}
