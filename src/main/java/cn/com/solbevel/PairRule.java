/*
 * Base for rules that scan a block and return pairs of a resolved value and an ElementPath.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class PairRule extends CodedRuleBase {

    public abstract List<Pair<ResolvedType, ElementPath>> findPairs(Block block);
}
