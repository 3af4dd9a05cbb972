/*
 * Runs a JsonTypeNameVisitor over one method block. Each settings receiver it recorded becomes a
 * pair with an empty element path, in the order found.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class JsonTypeNameFinder extends CleanseFunctionPairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block method) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        JsonTypeNameVisitor visitor = new JsonTypeNameVisitor(this);

        method.accept(visitor, null);

        for (ResolvedType type : visitor.getTypes()) {
            // The empty path marks the receiver node as a whole.
            Pair<ResolvedType, ElementPath> typePair = Pair.of(type, ElementPath.EMPTY);
            pairs.add(typePair);
        }

        return pairs;
    }

    @Override
    public String getId() {
        // Fixed identifier string that the rule reports as its id.
        return "49F831F1-46BC-4462-88AE-E065F8A15F4B";
    }

}
