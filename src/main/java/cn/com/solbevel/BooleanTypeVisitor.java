/*
 * Walks a tree and, at each terminal statement, records its linked node when the enclosing
 * function is a WebMethod with a non-boolean return type. Results accumulate in one list across
 * walks, so a reused visitor keeps its earlier results.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class BooleanTypeVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final BooleanTypeDetector rule;

    public BooleanTypeVisitor(BooleanTypeDetector rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    /**
     * Checks each terminal statement before descending; the cast hands the node to the parent's
     * ProgramNode overload so the walk continues into child nodes.
     */
    @Override
    public Object visit(TerminalStatement resolvedType, Object o) {
        collectWebMethod(resolvedType);
        super.accept((ProgramNode) resolvedType, o);
        return null;
    }

    /**
     * Reports the linked node of a terminal statement whose root function carries the WebMethod
     * attribute and has a non-boolean return type. Any missing link drops the statement.
     */
    private void collectWebMethod(TerminalStatement resolvedType) {
        FunDecl root = resolvedType.getRoot();
        if (root == null) {
            return;
        }
        FunctionDescriptor fun1 = root.getDefaultFunMeta();
        if (fun1 == null) {
            return;
        }
        if (!rule.hasAnnotation(fun1, "System.Web.Services.WebMethodAttribute")) {
            return;
        }
        TypeRef methodType = fun1.getMethodType();
        if (methodType == null) {
            return;
        }
        // The pattern belongs to BooleanTypeDetector, so both classes agree on what counts as
        // boolean; e.g. System.Int32 does not match, and the statement goes on to be reported.
        if (BooleanTypeDetector.booleanTypePattern.matcher(BooleanTypeDetector.getTypeName(methodType)).matches()) {
            return;
        }
        ResolvedType value = resolvedType.getLinkedNode();
        if (value == null) {
            return;
        }
        // One entry per qualifying terminal statement, in walk order.
        results.add(value);
    }
}
