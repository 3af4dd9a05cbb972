/*
 * Declares one abstract scan: for a given block, a subclass returns the pairs of resolved type and
 * element path it finds.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Block-scanning rules with the same contract as PairRule but kept as a separate type.
 */
public abstract class CleanseFunctionPairRule extends CodedRuleBase {

    public abstract List<Pair<ResolvedType, ElementPath>> findPairs(Block block);
}
