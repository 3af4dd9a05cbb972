/*
 * Flags the first argument value of Deserialize-style calls on BinaryFormatter types, unless the
 * same receiver has a Binder set in the enclosing function. For each call in the walk, it resolves
 * the method and checks its name and owner. It then runs a nested SetBinderVisitor over the call's
 * root function and compares the receivers of any set_Binder calls with this call's receiver.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class BinaryDeserializeVisitor extends DefaultNodeVisitor<Object, Object> {

    final BinaryDeserializeRule rule;

    public BinaryDeserializeVisitor(BinaryDeserializeRule rule) {
        this.rule = rule;
    }

    private List<ResolvedType> found = new ArrayList<>();

    public List<ResolvedType> getFound() {
        return found;
    }

    private void checkDeserializeCall(FunctionCall call) {
        FunctionDescriptor method = call.resolveFunction();
        if (method == null) return;

        String functionName = method.getName();
        Matcher matcher = BinaryDeserializeRule.DESERIALIZE_PATTERN.matcher(functionName);
        if (!matcher.matches()) {
            return;
        }

        TypeMeta clazz = method.getOwner();
        if (clazz == null) return;
        if (!BinaryDeserializeRule.implementsType(clazz, "System.Runtime.Serialization.Formatters.Binary.BinaryFormatter")) {
            return;
        }

        ResolvedType receiverType = BinaryDeserializeRule.getReceiverValue(call);
        // Receivers that are field accesses are skipped outright, before any binder search.
        if (receiverType instanceof FieldAccessExpr) {
            return;
        }

        // The search covers the whole root function, so a set_Binder call placed after the
        // Deserialize call still suppresses it.
        FunDecl function = call.getRoot();
        SetBinderVisitor visitor = new SetBinderVisitor(rule);
        function.accept(visitor, null);
        if (!visitor.getFound().isEmpty()) {
            boolean hasSetBinder = visitor.getFound().stream()
                    .anyMatch(setCall -> {
                        // .Binder = value
                        ResolvedType setReceiver = BinaryDeserializeRule.getReceiverValue(setCall);
                        // A setter matches when its receiver is the same object, or when both are
                        // VarNodes bound to the same declaration, e.g. f.Binder = b;
                        // f.Deserialize(s) with one local f.
                        return setReceiver == receiverType || setReceiver instanceof VarNode && receiverType instanceof VarNode
                                && ((VarNode) setReceiver).getVarDecl() == ((VarNode) receiverType).getVarDecl();
                    });
            if (hasSetBinder) {
                return;
            }
        }

        List<ResolvedType> argValues = rule.getArgValues(call);
        if (argValues.isEmpty()) {
            return;
        }
        // Only the first argument value is recorded; no argument values, or a null first one, adds
        // nothing.
        ResolvedType argValue = argValues.get(0);
        if (argValue == null) {
            return;
        }
        found.add(argValue);
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        checkDeserializeCall(call);
        super.accept((ProgramNode) call, arg);
        return null;
    }
}
