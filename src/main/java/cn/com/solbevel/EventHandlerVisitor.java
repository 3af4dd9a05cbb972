/*
 * For each FunDecl in a walk, records the second parameter when the method has the
 * sender-and-event-args shape. That means exactly two parameters, the first typed System.Object
 * and the second of a type that implementsType matches against System.EventArgs. Unresolved
 * methods or types end the check without adding anything.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class EventHandlerVisitor extends DefaultNodeVisitor<Object, Object> {
    final EventHandlerRule rule;

    EventHandlerVisitor(EventHandlerRule rule) {
        this.rule = rule;
    }

    private List<VariableDeclaration> found = new ArrayList<>();

    public List<VariableDeclaration> getFound() {
        return found;
    }

    private void checkEventHandler(FunDecl funDecl) {
        FunctionDescriptor method = funDecl.resolveFunMeta();
        if (method == null) {
            return;
        }

        List<VariableDeclaration> parameter = EventHandlerRule.getParameters(method);
        if (parameter == null) {
            return;
        }
        // Exactly two parameters are required; a three-parameter method ending in an EventArgs
        // type is not reported.
        if (parameter.size() != 2) {
            return;
        }

        VariableDeclaration param0 = parameter.get(0);
        TypeRef type0 = param0.getType();
        if (type0 == null) {
            return;
        }
        if (type0.getTypeMeta() == null) {
            // class unresolved
            return;
        }
        // An exact raw-name comparison, so the first parameter must be declared as System.Object
        // itself.
        if (!type0.getTypeMeta().getRawName().equals("System.Object")) {
            return;
        }

        VariableDeclaration param1 = parameter.get(1);
        TypeRef argClass = param1.getType();
        if (argClass == null) {
            return;
        }
        TypeMeta clazz = argClass.getTypeMeta();
        if (clazz == null) {
            // class unresolved
            return;
        }
        // Only param1, the event-args parameter, is recorded; the sender parameter never is.
        if (EventHandlerRule.implementsType(clazz, "System.EventArgs")) {
            found.add(param1);
        }
    }

    @Override
    public Object visit(FunDecl funDecl, Object arg) {
        checkEventHandler(funDecl);
        super.accept((ProgramNode) funDecl, arg);
        return null;
    }
}
