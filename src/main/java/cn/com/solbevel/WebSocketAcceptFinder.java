/*
 * For each function declaration, returns the AcceptWebSocketRequest calls gathered by a fresh
 * WebSocketAcceptCollector, which uses this rule to read call arguments.
 */
package cn.com.solbevel;

import java.util.List;

public class WebSocketAcceptFinder extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl declaration) {
        WebSocketAcceptCollector collector = new WebSocketAcceptCollector(this);
        declaration.accept(collector, null);
        return collector.getAcceptCalls();
    }

    @Override
    public String getId() {
        return "4FBC33C4-9C6F-447D-B0DE-3D79000F3B9A";
    }
}
