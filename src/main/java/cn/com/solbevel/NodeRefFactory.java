/*
 * Makes a fresh ValueSlots for a block when the load pass places one.
 */
package cn.com.solbevel;

class NodeRefFactory extends cn.com.solbevel.util.Transformer<BasicBlock, ValueSlots> {
  @Override
  public ValueSlots transform(BasicBlock block) {
    return new ValueSlots(block);
  }
}
