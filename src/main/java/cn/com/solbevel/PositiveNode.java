/*
 * Chain node that adds its tag when a path is replayed; it prints with a leading plus sign.
 */
package cn.com.solbevel;

class PositiveNode extends ChainNode {
    public PositiveNode(Tag fact) {
        super(fact);
    }

    @Override
    public ChainNode copy() {
        return new PositiveNode(this.getFact());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("+");
        sb.append(this.getFact().toString());
        return sb.toString();
    }
}
