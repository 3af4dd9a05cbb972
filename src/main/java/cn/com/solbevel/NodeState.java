package cn.com.solbevel;

/**
 * Per-node bookkeeping for a strongly connected component search. An index and lowLink of -1 mean
 * the node is not yet visited.
 */
class NodeState {
    Object payload;
    int index; // index assigned to the node
    int lowLink; // current low link
    boolean onStack; // on stack marker
    SuccessorIterator pending; // pending successor iterator

    NodeState(SccGraph graph, Object node) {
        this.graph = graph;
        index = -1;
        lowLink = -1;
        onStack = false;
        pending = null;
        this.payload = node;
    }

    final SccGraph graph;
}
