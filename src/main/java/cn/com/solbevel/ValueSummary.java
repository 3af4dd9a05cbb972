package cn.com.solbevel;

import java.util.List;

/**
 * A value that the source table holds for an expression of the function being analysed; its
 * flow nodes are computed on demand.
 */
public abstract class ValueSummary extends SimpleConstraint {

    public abstract List<Node4> getValues();
}
