/*
 * Records set_Item or Add calls on a type implementing HttpSessionState when the stored argument's
 * type is not ISerializable, not System.Object and not nullable, and the argument is not a null
 * literal. Each FunctionCall is checked, then its children are visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class SessionStateVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> candidates = new ArrayList();
    final SessionStateRule owner;

    public List<FunctionCall> getCandidates() {
        return candidates;
    }

    @Override
    public Object visit(FunctionCall call, Object o) {
        if (call == null) {
            return null;
        }

        FunctionDescriptor desc = call.resolveFunction();
        // The name test uses the call's referenced name, while the owner type comes from the
        // resolved function, which must be non-null.
        if (call.getReferencedName().equals("set_Item") || call.getReferencedName().equals("Add")) {
            List<ResolvedType> paramList = owner.getArgValues(call);
            if (paramList.size() == 2 && desc != null) {
                TypeMeta meta = desc.getOwner();
                boolean implIface = SessionStateRule.implementsType(meta, "System.Web.SessionState.HttpSessionState");
                if (implIface) {
                    // Only the second of the two argument values is inspected; the first is not
                    // checked.
                    ResolvedType argNode = paramList.get(1);
                    TypeRef ref = argNode.getResolvedType();
                    if (ref == null) {
                        return null;
                    }

                    TypeMeta argMeta = ref.getTypeMeta();
                    if (argMeta != null
                            && !SessionStateRule.implementsType(argMeta, "System.Runtime.Serialization.ISerializable")
                            && !argMeta.getRawName().equals("System.Object")
                            && !argNode.getResolvedType().isNullable()
                            && !(argNode instanceof NullLiteral)) {
                        candidates.add(call);
                    }
                }
            }
        }

        super.accept((ProgramNode) call, o);
        return null;
    }

    public SessionStateVisitor(SessionStateRule rule) {
        owner = rule;
    }
}
