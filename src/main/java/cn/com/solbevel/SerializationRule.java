/*
 * Reports accesses to serializable instance fields that occur in serialization callbacks and are
 * also used elsewhere as assignment values or call arguments. A SerializationCollector walks the
 * block, and its three live lists are then combined by set operations.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class SerializationRule extends PairRule {

    static Pattern DESERIALIZE_CALLBACK_PATTERN = Pattern.compile("System.Runtime.Serialization.OnDeserializ(ed|ing)Attribute");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {

        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<Pair<ResolvedType, ElementPath>>();

        SerializationCollector collector = new SerializationCollector(this);
        block.accept(collector, null);

        List<FieldAccessExpr> serializableFields = collector.getSerializableFields();
        List<FieldAccessExpr> referencedFields = collector.getReferencedFields();
        List<FieldAccessExpr> listedFields = collector.getListedFields();

        // make sure listed fields appear once among the referenced fields
        referencedFields.removeAll(listedFields);
        // Example: serializable [a, b], referenced [b] and listed [c] give referenced [b, c], and
        // retainAll below leaves [b]. The order of the serializable fields is kept.
        referencedFields.addAll(listedFields);

        // those found from both lists
        serializableFields.retainAll(referencedFields);

        for (ResolvedType match : serializableFields) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "CC1F205F-BF1A-4685-9F7E-495DA4F39357";
    }

}
