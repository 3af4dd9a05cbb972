/*
 * Collects every FunctionCall in a walk whose referenced name is set_Binder, the setter call
 * behind a Binder property assignment. BinaryDeserializeVisitor compares the receivers of these
 * calls with a Deserialize call's receiver.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class SetBinderVisitor extends DefaultNodeVisitor<Object, Object> {

    final BinaryDeserializeRule rule;

    public SetBinderVisitor(BinaryDeserializeRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> found = new ArrayList<>();

    public List<FunctionCall> getFound() {
        return found;
    }

    private void checkSetBinder(FunctionCall call) {
        String functionName = call.getReferencedName();
        // Only the referenced name is checked, without resolving the method or its owner, so any
        // set_Binder call is collected.
        if (!"set_Binder".equals(functionName)) {
            return;
        }
        found.add(call);
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        checkSetBinder(call);
        super.accept((ProgramNode) call, arg);
        return null;
    }
}
