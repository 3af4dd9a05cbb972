/*
 * Makes a fresh JoinState for a block when the store pass places one.
 */
package cn.com.solbevel;

class NodeValueFactory extends cn.com.solbevel.util.Transformer<BasicBlock, JoinState> {
    @Override
    public JoinState transform(BasicBlock block) {
        return new JoinState(block);
    }
}
