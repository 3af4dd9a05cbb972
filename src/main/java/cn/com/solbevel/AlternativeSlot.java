/*
 * Extends ExpressionSlot with a second Block, the alternative, kept beside the inherited successor
 * block.
 */
package cn.com.solbevel;

public class AlternativeSlot extends ExpressionSlot {
    private Block alternative;

    public Block getAlternative() {
        return alternative;
    }

    public void setAlternative(Block alternative) {
        this.alternative = alternative;
    }
}
