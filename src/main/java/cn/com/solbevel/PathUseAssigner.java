/*
 * Assigner that stores the given node as the source of a SimpleTransfer.
 */
package cn.com.solbevel;

class PathUseAssigner implements VarAssigner<SimpleTransfer> {
    @Override
    public void assign(SimpleTransfer var, NodeRef data) {
        var.setSource(data);
    }

    @Override
    public String name() {
        return "VarAssigner_PathUse";
    }
}
