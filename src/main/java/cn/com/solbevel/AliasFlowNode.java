/*
 * A chain node that records the alias by which a value reached a location; the owner and parent go
 * to PathChainNode. Two nodes are equal when they are the same concrete class and hold equal
 * aliases, so a hash set keeps one node per alias and class.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * Node for a value reaching a location through an alias. Equality and hash depend only on the
 * alias, not on the parent or the paths.
 */
abstract class AliasFlowNode extends PathChainNode {
    final AliasedLoc alias;

    protected AliasFlowNode(TaintFunctionAnalyzer owner, PathChainNode parent, AliasedLoc alias) {
        super(owner, parent);
        this.alias = alias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return CompareUtils.equal(alias, ((AliasFlowNode) o).alias);
    }

    @Override
    public int hashCode() {
        return alias.hashCode();
    }
}
