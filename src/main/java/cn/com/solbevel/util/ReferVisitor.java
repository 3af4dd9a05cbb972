package cn.com.solbevel.util;

import cn.com.solbevel.DefaultNodeVisitor;
import cn.com.solbevel.FieldAccessNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the field accesses in a function whose target is the FieldInfo passed as the visit
 * parameter.
 */
class ReferVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessNode> refs = new ArrayList<>();
    final FunctionRefCollector owner;
    ReferVisitor(FunctionRefCollector owner) {
        this.owner = owner;
    }

    public List<FieldAccessNode> getRefs() {
        return refs;
    }

    @Override
    public Object visit(FieldAccessNode node, Object param) {
        // This is an identity comparison, not equals.
        if (node.getVisitTarget() == param && owner.isOwnedRootLocation(node) && owner.hasValidLocation(node)) {
            refs.add(node);
        }
        // Children are always visited, so nested accesses are found even when the outer one is
        // rejected.
        super.visit(node, param);
        return null;
    }

}
