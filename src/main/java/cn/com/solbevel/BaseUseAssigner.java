/*
 * Assigner that records the given node as the use point of a UseContext.
 */
package cn.com.solbevel;

class BaseUseAssigner implements VarAssigner<UseContext> {

    @Override
    public void assign(UseContext var, NodeRef data) {
        var.setUse(data);
    }

    @Override
    public String name() {
        return "BaseUseAssigner";
    }
}
