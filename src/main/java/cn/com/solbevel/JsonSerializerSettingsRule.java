/*
 * Reports each read of the SerializerSettings property on MvcJsonOptions or a type implementing
 * it, walking the block with a JsonSerializerSettingsVisitor and pairing each hit with an empty
 * element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class JsonSerializerSettingsRule extends PairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        JsonSerializerSettingsVisitor visitor = new JsonSerializerSettingsVisitor(this);

        block.accept(visitor, null);
        List<FunctionCall> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "FF7677AA-C2FC-4171-BB28-499D01B997DD";
    }

}
