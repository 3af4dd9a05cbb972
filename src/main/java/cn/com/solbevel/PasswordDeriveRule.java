/*
 * Reports the second constructor argument of PasswordDeriveBytes and Rfc2898DeriveBytes creations
 * found in a block. lookupPairs walks the block with a PasswordDeriveVisitor and turns its list,
 * in order, into pairs.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * [.NET] 硬编码密钥
 */
public class PasswordDeriveRule extends PairResolverLocator {
    /**
     * A fresh visitor per call; each reported argument is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        PasswordDeriveVisitor visitor = new PasswordDeriveVisitor(this);
        // The context argument is null; the visitor keeps all of its state itself.
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "5B99BCE9-4959-4A64-AE37-8A33629A4F9B";
    }
}
