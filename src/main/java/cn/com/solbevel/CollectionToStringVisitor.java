/*
 * Collects ToString calls whose receiver resolves to an array type, or to a type that
 * implementsType accepts as System.Collections.ArrayList or System.Collections.BitArray. Each
 * visited FunctionCall is checked first, and then its children are walked through super.accept, so
 * calls nested in arguments are checked too. The one exception is the early return for a type
 * without metadata. Matches build up in a single list that the owning rule reads after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class CollectionToStringVisitor extends DefaultNodeVisitor<Object, Object> {
    final CollectionToStringRule owner;
    private List<FunctionCall> matches = new ArrayList<>();

    public CollectionToStringVisitor(CollectionToStringRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        if (call == null) {
            return null;
        }

        // A call with no receiver only has its children visited.
        ResolvedType receiver = CollectionToStringRule.getReceiverValue(call);
        if (receiver == null) {
            super.accept(call, data);
            return null;
        }

        TypeRef type = receiver.getResolvedType();
        if (call.getReferencedName().equals("ToString")) {
            // check type of array
            if (type.getRank() > 0) {
                this.matches.add(call);
            }
            // check type of ArrayList and BitArray
            TypeMeta typeDef = type.getTypeMeta();
            // Returning here also skips the child walk at the end of the method, so calls nested
            // inside this call are not visited.
            if (typeDef == null) {
                return null;
            }

            if (CollectionToStringRule.implementsType(typeDef, "System.Collections.ArrayList") || CollectionToStringRule.implementsType(typeDef, "System.Collections.BitArray")) {
                this.matches.add(call);
            }
        }

        super.accept(call, data);
        return null;
    }
}
