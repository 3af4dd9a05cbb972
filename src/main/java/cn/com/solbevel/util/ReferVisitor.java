package cn.com.solbevel.util;

import cn.com.solbevel.DefaultNodeVisitor;
import cn.com.solbevel.FieldAccessExpr;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the field accesses in a function whose target is the FieldMeta passed as the visit
 * parameter.
 */
class ReferVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> refs = new ArrayList<>();
    final FunctionRefCollector owner;
    ReferVisitor(FunctionRefCollector owner) {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getRefs() {
        return refs;
    }

    @Override
    public Object visit(FieldAccessExpr node, Object param) {
        // This is an identity comparison, not equals.
        if (node.getField() == param && owner.isOwnedRootLocation(node) && owner.hasValidLocation(node)) {
            refs.add(node);
        }
        // Children are always visited, so nested accesses are found even when the outer one is
        // rejected.
        super.visit(node, param);
        return null;
    }

}
