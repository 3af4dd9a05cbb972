/*
 * Runs a FileParameterVisitor over the block and pairs each string argument it found with
 * ElementPath.EMPTY.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class FileParameterRule extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();

        FileParameterVisitor visitor = new FileParameterVisitor(this);
        block.accept(visitor, null);
        for (ResolvedType resolvedType : visitor.getFound()) {
            // One pair per found value, in visit order.
            pairs.add(Pair.of(resolvedType, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "134D2857-ADBF-4BEC-A383-F93E33CB7A11";
    }
}
