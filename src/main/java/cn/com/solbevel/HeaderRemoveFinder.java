/*
 * For each function declaration, reports the Remove calls on X-XSS-Protection found by a fresh
 * HeaderRemoveCollector, which uses this rule to read call arguments.
 */
package cn.com.solbevel;

import java.util.List;

public class HeaderRemoveFinder extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl declaration) {
        HeaderRemoveCollector collector = new HeaderRemoveCollector(this);
        declaration.accept(collector, null);
        return collector.getRemoveCalls();
    }

    @Override
    public String getId() {
        return "33B31AFF-33DB-444F-9663-C58FDF3A00CC";
    }
}
