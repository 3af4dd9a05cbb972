/*
 * Presents the graph in its stored direction: a block's successors and predecessors come straight
 * from its own successor and predecessor lists.
 */
package cn.com.solbevel;

import java.util.Collection;

class BackwardEdgeView extends GraphFlowBase {
	BackwardEdgeView(Graph outer, Graph graph2) {
		super(graph2);
	}

	@Override
	public Collection<BasicBlock> successors(BasicBlock block) {
		return block.getSuccs();
	}

	@Override
	public Collection<BasicBlock> predecessors(BasicBlock block) {
		return block.getPreds();
	}
}
