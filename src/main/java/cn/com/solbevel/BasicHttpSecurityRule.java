/*
 * Security rule that finds matching nodes inside one function. collectMatches builds a fresh
 * ModeNoneSetterVisitor bound to this rule for each call, walks the function with it and returns
 * whatever list that visitor gathered.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class BasicHttpSecurityRule extends SecurityRule {
    /**
     * Matches the three fully qualified security setting type names; the dots are escaped so each
     * stands only for a literal dot.
     */
    static final Pattern basicSecurityPattern = Pattern.compile("System\\.ServiceModel\\.(BasicHttpSecurity|WSHttpSecurity|NetMsmqSecurity)");
    /**
     * This matches exactly the enum types of their Mode: BasicHttpSecurityMode, SecurityMode or
     * NetMsmqSecurityMode.
     */
    static final Pattern basicSecurityAltPattern = Pattern.compile("System\\.ServiceModel\\.(BasicHttpSecurityMode|SecurityMode|NetMsmqSecurityMode)");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        ModeNoneSetterVisitor visitor = new ModeNoneSetterVisitor(this);
        fun.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        return "F58308E2-33DD-4FDE-B31B-8F7B4A0CF434";
    }
}
