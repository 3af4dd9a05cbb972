package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class NullPasswordRule extends SecurityRule {
    /**
     * Case-insensitive, and matches names containing "passwd" or "password".
     */
    static final Pattern passwordPattern = Pattern.compile("(?i).*pass(wd|word).*");
    /**
     * Also matches any name containing "pwd", case-insensitive.
     */
    static final Pattern pwdPattern = Pattern.compile("(?i).*pwd.*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        NullPasswordVisitor visitor = new NullPasswordVisitor(this);
        // Only functions whose getName is exactly "init^" are traversed. Every other function
        // yields an empty list.
        if(fun.getName().equals("init^")){
            fun.accept(visitor, null);
        }

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "58E701E2-E1CB-4CEA-A922-AB2E87425AE9";
    }
}
