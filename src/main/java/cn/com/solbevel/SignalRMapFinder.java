/*
 * Reports SignalR map calls alongside an allow-all UseCors, using SignalRMapCollector. That
 * collector reads the shared name pattern, and CorsAllowAllCollector uses this rule to look up
 * call arguments.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class SignalRMapFinder extends SecurityRule {
    final static Pattern mapSignalRPattern = Pattern
            .compile("(Map|Run)SignalR");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl declaration) {
        SignalRMapCollector collector = new SignalRMapCollector(this);
        declaration.accept(collector, null);
        return collector.getMapCalls();
    }

    @Override
    public String getId() {
        return "C14543FF-280E-4E9B-B423-1461EB29C7F2";
    }
}
