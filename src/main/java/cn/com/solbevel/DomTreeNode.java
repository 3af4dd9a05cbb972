/*
 * Tree node for one block that holds the block's DFS post-order number, a NodeSet2 built from the
 * block, and a growable list of child nodes.
 */
package cn.com.solbevel;

import java.util.ArrayList;

/**
 * 相应的节点Dominated其他节点
 */
final class DomTreeNode {
    final BasicBlock node;
    final int number;

    final NodeSet2 state;

    ArrayList<DomTreeNode> children = new ArrayList<>();

    DomTreeNode(BasicBlock node) {
        this.node = node;
        this.number = node.getDfsPostNum();

        this.state = new NodeSet2(node);
    }
}
