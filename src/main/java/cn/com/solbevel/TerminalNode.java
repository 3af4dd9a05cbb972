/*
 * Sentinel that ends chains; copying it throws.
 */
package cn.com.solbevel;

class TerminalNode extends ChainNode {
    TerminalNode(Tag fact) {
        super(fact);
    }

    @Override
    public ChainNode copy() {
        throw new UnsupportedOperationException();
    }
}
