/*
 * A combined check whose child conditions are folded together with Condition.or.
 */
package cn.com.solbevel;

import java.util.List;

public class ChainExpr extends CombinedExpr {
    protected ChainExpr(List<Check> checks) {
        super(checks);
    }

    @Override
    protected Condition<TagSet> combine(Condition<TagSet> x,
                                         Condition<TagSet> y) {
        return x.or(y);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof ChainExpr ? true : false;
    }

    @Override
    public int hashCode() {
        // Derives its hash from the children's hash in CombinedExpr, mixed with fixed values
        // through HashBuilder.
        return (new HashBuilder(super.hashCode(), 39)).appendInt(2).getHash();
    }

}
