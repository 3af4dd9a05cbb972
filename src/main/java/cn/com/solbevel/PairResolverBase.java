package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses return ResolvedType and ElementPath pairs resolved within a block.
 */
public abstract class PairResolverBase extends CodedRuleBase {
    public abstract List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block);
}
