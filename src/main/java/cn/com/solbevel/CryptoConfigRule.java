package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * CryptoConfig.CreateFromName(name)算法名称
 */
public class CryptoConfigRule extends PairResolverLocator {
    /**
     * A new visitor per call; each algorithm-name argument is paired with AccessPath2.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, AccessPath2>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, AccessPath2>> list = new ArrayList<Pair<ResolvedType, AccessPath2>>();
        CryptoConfigVisitor visitor = new CryptoConfigVisitor(this);
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, AccessPath2.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "4DAB603D-026C-45FB-8085-6DC90B895F34";
    }
}
