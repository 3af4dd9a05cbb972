/*
 * Holds one tag and a link to the next node in a singly linked chain; each subclass decides how a
 * node copies itself.
 */
package cn.com.solbevel;

abstract class ChainNode {
    private final Tag fact;
    private ChainNode next;

    public ChainNode(Tag fact) {
        this.fact = fact;
    }

    public abstract ChainNode copy();

    public Tag getFact() {
        return this.fact;
    }

    public ChainNode getNext() {
        return this.next;
    }

    public void setNext(ChainNode next) {
        this.next = next;
    }
}
