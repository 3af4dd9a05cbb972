/*
 * Tracks the head and tail of a node chain. The tail may link onward into a longer shared chain or
 * to the end sentinel.
 */
package cn.com.solbevel;

class NodeChain {
    private ChainNode head;
    private ChainNode tail;

    public NodeChain() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(this.length()).append("): ");
        ChainNode n = this.head;

        while(n != null && n != IssueCalculator.END_NODE) {
            sb.append(n.toString()).append(' ');
            n = n.getNext();
        }

        return sb.toString();
    }

    /**
     * Complete means both ends are null, or the walk from the head stops at the tail and the tail
     * links straight to the end sentinel.
     */
    public boolean isComplete() {
        if(this.head == null) {
            return this.tail == null;
        } else if(this.tail == null) {
            return false;
        } else if(this.tail.getNext() != IssueCalculator.END_NODE) {
            return false;
        } else {
            ChainNode x;
            for(x = this.head; x.getNext() != null && x.getNext() != IssueCalculator.END_NODE; x = x.getNext()) {
                ;
            }

            return x == this.tail;
        }
    }

    /**
     * Counts from head up to and including the tail, ignoring nodes linked beyond it; an empty
     * chain gives 0.
     */
    public int length() {
        int count = 0;

        for(ChainNode x = this.head; x != null; x = x.getNext()) {
            ++count;
            if(x == this.tail) {
                break;
            }
        }

        return count;
    }

    public ChainNode getHead() {
        return this.head;
    }

    public void setHead(ChainNode head) {
        this.head = head;
    }

    public ChainNode getTail() {
        return this.tail;
    }

    public void setTail(ChainNode tail) {
        this.tail = tail;
    }
}
