/*
 * Collects the first argument of every resolved CreateFromName call whose owner implements
 * System.Security.Cryptography.CryptoConfig. lookupPairs runs a CryptoConfigVisitor over the block
 * and turns its results into pairs.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * CryptoConfig.CreateFromName(name)算法名称
 */
public class CryptoConfigRule extends PairResolverLocator {
    /**
     * A new visitor per call; each algorithm-name argument is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        CryptoConfigVisitor visitor = new CryptoConfigVisitor(this);
        programNode.accept(visitor, null);
        // Pairs keep the order in which the visitor recorded the arguments.
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "4DAB603D-026C-45FB-8085-6DC90B895F34";
    }
}
