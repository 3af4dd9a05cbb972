/*
 * Reports the value assigned to ServerCertificateCustomValidationCallback on types implementing
 * System.Net.Http.HttpClientHandler. lookupPairs walks the block with a ServerCertificateVisitor
 * and pairs each value found, in order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .Net信任所有证书
 */
public class ServerCertificateRule extends PairResolverLocator {
    /**
     * A new visitor per call; every callback found is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        ServerCertificateVisitor visitor = new ServerCertificateVisitor(this);
        // Results live in the visitor and are read once accept returns.
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "47B7A5C5-28D8-423A-A9EC-C24F5F8AF84D";
    }
}
