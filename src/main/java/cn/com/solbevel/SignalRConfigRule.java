/*
 * Holds the two name patterns that SignalRJsProxyVisitor uses, and returns the MapSignalR or
 * RunSignalR calls it reports after one walk of the function.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class SignalRConfigRule extends SecurityRule {
    public static final Pattern signalRConfigPattern = Pattern.compile(
                    "Microsoft\\.AspNet\\.SignalR\\.ConnectionConfiguration"
                    + "|Microsoft\\.AspNet\\.SignalR\\.HubConfiguration");
    /**
     * matches() requires the whole name, so MapSignalR and RunSignalR pass but a longer name such
     * as MapSignalRHubs does not.
     */
    public static final Pattern mapOrRunPattern = Pattern.compile("(Map|Run)SignalR");

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        SignalRJsProxyVisitor visitor = new SignalRJsProxyVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getFindings();
    }

    @Override
    public String getId() {
        return "95D643F7-3AA5-4BA1-9764-9F90EE1B550B";
    }
}
