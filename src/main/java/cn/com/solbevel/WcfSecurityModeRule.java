/*
 * Holds the owner-type and enum-type patterns that WcfSecurityModeVisitor uses, and returns the
 * set_Mode calls it reports after one walk of the function.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class WcfSecurityModeRule extends SecurityRule {
    final static Pattern securityModePattern = Pattern.compile("System\\.ServiceModel\\.(" +
            "BasicHttpSecurity|" +
            "WSHttpSecurity|" +
            "NetMsmqSecurity" +
            ")");
    /**
     * The visitor uses this with matches(), so the enum type name must equal one of the three
     * listed names exactly.
     */
    final static Pattern securityModeTypePattern = Pattern.compile("System\\.ServiceModel\\.(" +
            "BasicHttpSecurityMode|" +
            "SecurityMode|" +
            "NetMsmqSecurityMode" +
            ")");

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        WcfSecurityModeVisitor visitor = new WcfSecurityModeVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "26B3A6B4-24E4-494C-A8AE-1273C4F92C0A";
    }
}
