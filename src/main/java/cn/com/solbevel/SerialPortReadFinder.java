/*
 * Runs a SerialPortReadVisitor over one method block. Each Read argument it recorded becomes a
 * pair with an empty element path, in the order found.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class SerialPortReadFinder extends CleanseFunctionPairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block method) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        SerialPortReadVisitor visitor = new SerialPortReadVisitor(this);

        method.accept(visitor, null);

        for (ResolvedType type : visitor.getReads()) {
            Pair<ResolvedType, ElementPath> typePair = Pair.of(type, ElementPath.EMPTY);
            // The empty path marks the argument node as a whole.
            pairs.add(typePair);
        }

        return pairs;
    }

    @Override
    public String getId() {
        // Fixed identifier string that the rule reports as its id.
        return "5B0B77B7-2E9D-4E34-8CE4-7C5A2294A388";
    }

}
