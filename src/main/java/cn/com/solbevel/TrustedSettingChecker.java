/*
 * Runs a TrustedSettingVisitor over one function declaration and returns the field accesses it
 * flagged, using trustedSettings to decide which setting names count in which functions.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrustedSettingChecker extends SecurityRule implements TargetVisitor {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        TrustedSettingVisitor pv = new TrustedSettingVisitor(this);
        ast.accept(pv, null);
        return pv.getFindings();
    }

    @Override
    public String getId() {
        return "6020A56E-71B7-40C2-98FD-F0C09DD52B90";
    }

    @Override
    public void visit(VisitTarget target) {
    }

    /**
     * Keyed by setting name; each value holds the function names in which a use of that setting is
     * reported. With an empty map the visitor reports nothing.
     */
    Map<String, Set<String>> trustedSettings = new HashMap<>();

}
