/*
 * Walks a syntax tree with the default visitor. At each terminal statement it checks the type
 * resolved for the statement's linked node against the IActionResult interface, through
 * AspNetCoreActionChecker's static helper. Matches go into a list that getResults returns
 * directly, not as a copy.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects terminal statements whose resolved type is an IActionResult subtype. Results accumulate
 * across accept calls, so use one instance per body.
 */
public class ActionCheckerResultCollector extends DefaultNodeVisitor<Object, Object> {
    private List<TerminalStatement> results = new ArrayList<>();
    final AspNetCoreActionChecker owner;

    public ActionCheckerResultCollector(AspNetCoreActionChecker checker) {
        owner = checker;
    }

    public List<TerminalStatement> getResults() {
        return results;
    }

    @Override
    public Object visit(TerminalStatement statement, Object arg) {
        // The statement is collected before descending, so nested terminal statements are reached
        // as well.
        collectActionResult(statement);
        super.accept(statement, arg);
        return null;
    }

    /**
     * Statements with no linked node or no resolved type are skipped.
     */
    private void collectActionResult(TerminalStatement statement) {
        if (statement == null) return;
        ResolvedType node = statement.getLinkedNode();
        if (node == null) return;
        TypeRef resolvedType = node.getResolvedType();
        if (resolvedType == null) return;

        // The match is by fully qualified interface name; implementsType decides what counts as
        // implementing it.
        if (AspNetCoreActionChecker.implementsType(resolvedType.getTypeMeta(),
                "Microsoft.AspNetCore.Mvc.IActionResult")) {
            results.add(statement);
        }
    }
}
