/*
 * Chain node that removes its tag when a path is replayed; it prints with a leading minus sign.
 */
package cn.com.solbevel;

class NegativeNode extends ChainNode {
    public NegativeNode(Tag fact) {
        super(fact);
    }

    @Override
    public ChainNode copy() {
        return new NegativeNode(this.getFact());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("-");
        sb.append(this.getFact().toString());
        return sb.toString();
    }
}
