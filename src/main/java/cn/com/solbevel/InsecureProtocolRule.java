/*
 * Runs SslProtocolsVisitor over a function declaration and returns its matches.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class InsecureProtocolRule extends SecurityRule {
    /**
     * The alternatives are unanchored; whether a value must match whole or only in part depends on
     * the code that applies the pattern.
     */
    static final Pattern PROTOCOL_PATTERN = Pattern.compile("Ssl2|Ssl3|Tls");

    @Override
    public String getId() {
        return "E6A8FF74-03EF-4F49-A6B7-369D6C0A6095";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        SslProtocolsVisitor visitor = new SslProtocolsVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getMatches();
    }
}
