/*
 * A NodeRefEntry that pairs a JoinState with an integer index.
 */
package cn.com.solbevel;

public final class JoinIndex extends NodeRefEntry {
    public final JoinState join;
    public final int index;

    public JoinIndex(JoinState join, int index) {
        this.join = join;
        this.index = index;
    }
}
