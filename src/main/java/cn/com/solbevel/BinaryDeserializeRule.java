/*
 * Runs a BinaryDeserializeVisitor over the block and pairs each argument value it found with
 * ElementPath.EMPTY.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class BinaryDeserializeRule extends PairResolverLocator {

    /**
     * The visitor uses matches(), so the whole name must fit, e.g. Deserialize, UnsafeDeserialize,
     * DeserializeMethodResponse or UnsafeDeserializeMethodResponse, but not DeserializeObject.
     */
    final static Pattern DESERIALIZE_PATTERN = Pattern.compile("(Unsafe)?Deserialize(MethodResponse)?");

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();

        BinaryDeserializeVisitor visitor = new BinaryDeserializeVisitor(this);
        block.accept(visitor, null);
        for (ResolvedType resolvedType : visitor.getFound()) {
            // One pair per found value, in visit order, with duplicates kept.
            pairs.add(Pair.of(resolvedType, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "08E83F4B-378A-46FF-968F-9C7D20A3B533";
    }
}
