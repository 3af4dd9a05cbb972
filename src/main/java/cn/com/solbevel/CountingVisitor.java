/*
 * Tallies node kinds while the parent traversal walks a function body. Each counter is increased
 * before super continues into the children, so nested statements and calls are counted as well.
 */
package cn.com.solbevel;

/**
 * Counts the statements, the return statements and the calls of a function body for
 * DataflowUtils.writeMethodStats. A return statement also counts as a statement.
 */
class CountingVisitor extends DefaultNodeVisitor<Void, Void> {
    /**
     * The counters start at zero and are never reset, so a visitor reused across several bodies
     * keeps adding to the same totals.
     */
    int statementCount;
    int returnCount;
    int callCount;

    @Override
    public Void visit(Statement statement, Void ctx) {
        statementCount++;
        return super.visit(statement, ctx);
    }

    @Override
    public Void visit(TerminalStatement terminalStatement, Void ctx) {
        returnCount++;
        return super.visit(terminalStatement, ctx);
    }

    @Override
    public Void visit(FunctionCall functionCall, Void ctx) {
        callCount++;
        return super.visit(functionCall, ctx);
    }
}
