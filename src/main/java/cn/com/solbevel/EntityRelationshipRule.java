/*
 * Builds at most one pair of slot paths for a member whose owning type matches
 * ENTITY_RELATIONSHIPS_PATTERN and which carries the DataMemberAttribute annotation.
 * methodSignature creates a fresh list on each call and hands it to collectEntityMember. Any
 * failed check returns early and leaves that list empty.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EntityRelationshipRule extends WrappedRule {
    @Override
    public List<NullSafePair<ReceiverRef>> methodSignature(FunctionDescriptor md) {
        List<NullSafePair<ReceiverRef>> results = new ArrayList<>();
        collectEntityMember(md, results);
        return results;
    }

    private void collectEntityMember(FunctionDescriptor md, List<NullSafePair<ReceiverRef>> results) {
        {
            if (md == null) {
                return;
            }

            TypeMeta tm = md.getOwner();

            if (tm == null) {
                return;
            }

            // The type test comes before the annotation lookup, so members of non-matching types
            // never reach hasAnnotation.
            if (!implementsMatchingType(tm, ENTITY_RELATIONSHIPS_PATTERN)) {
                return;
            }

            if (!hasAnnotation(md, "System.Runtime.Serialization.DataMemberAttribute")) {
                return;
            }

            AnalysisPair a = getReceiverSlot(md);

            if (a == null) {
                return;
            }

            AnalysisPair p = getReturnSlot(md);

            if (p == null) {
                return;
            }

            // The return slot goes first and the receiver slot second, and the result entry keeps
            // that order.
            NullSafePair<AnalysisPair> r = new NullSafePair<>(p, a);

            results.add(new NullSafePair<>(toSlotPath(r.first), toSlotPath(r.second)));
        }
    }

    /**
     * The optional group accepts both the System.Data.Objects and the
     * System.Data.Entity.Core.Objects forms of the name. Each dot is escaped so it matches only a
     * literal dot.
     */
    private static Pattern ENTITY_RELATIONSHIPS_PATTERN = Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.IEntityWithRelationships");

    @Override
    public String getId() {
        return "0089D56B-9B61-4738-9CDB-97D9680DA243";
    }
}
