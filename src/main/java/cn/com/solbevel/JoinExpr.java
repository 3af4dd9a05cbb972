/*
 * A Constraint wrapping a JoinState, printed as "Join(" followed by the state's reference keys
 * separated by commas and a closing ")".
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

public final class JoinExpr extends Constraint {
    public final JoinState join;

    public JoinExpr(JoinState join) {
        this.join = join;
    }

    @Override
    public String toString() {
        return "Join(" + TextUtils.join(this.join.keys(), ", ") + ")";
    }
}
