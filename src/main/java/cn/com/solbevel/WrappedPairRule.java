/*
 * Like PairRule, but findPairs wraps each value-and-path pair in a NullSafePair.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class WrappedPairRule extends CodedRuleBase {
    public abstract List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block);
}
