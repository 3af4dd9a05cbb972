package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses look up ResolvedType and AccessPath2 pairs within a block.
 */
public abstract class PairResolverLocator extends RuleBase2 {
    public abstract List<Pair<ResolvedType, AccessPath2>> lookupPairs(Block block);
}
