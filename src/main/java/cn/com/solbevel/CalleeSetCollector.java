/*
 * Visitor that adds every function call it reaches, nested calls included, to the context set.
 */
package cn.com.solbevel;

import java.util.Set;

class CalleeSetCollector extends DefaultNodeVisitor<Set<FunctionCall>, Void> {

    @Override
    public Void visit(FunctionCall fc, Set<FunctionCall> ctx) {
        ctx.add(fc);
        super.visit(fc, ctx);
        return null;
    }

}
