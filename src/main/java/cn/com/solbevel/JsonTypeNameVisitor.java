/*
 * Records the receiver of each set_TypeNameHandling call on a JsonSerializerSettings
 * implementation when the value passed is a field access named Auto, Objects, Arrays or All. A
 * call that fails any step is skipped without stopping the walk, and the finder reads the results
 * through getTypes.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

public class JsonTypeNameVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ResolvedType> types = new ArrayList<>();

    public List<ResolvedType> getTypes() {
        return types;
    }

    public JsonTypeNameVisitor(JsonTypeNameFinder superClass) {
        this.superClass = superClass;
    }

    final JsonTypeNameFinder superClass;


    private void checkSetTypeNameHandling(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        String methodName = function.getName();

        if (methodName == null) {
            return;
        }

        if (!"set_TypeNameHandling".equals(methodName)) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        if (!JsonTypeNameFinder.implementsType(object, "Newtonsoft.Json.JsonSerializerSettings")) {
            return;
        }

        // The finder supplies the resolved argument values; an empty list means nothing could be
        // resolved for this call.
        List<ResolvedType> data = superClass.getArgValues(functionCall);

        if (data.isEmpty()) {
            return;
        }

        ResolvedType targetNode = data.get(0);

        // Only a field access expression qualifies, such as a reference to an enum member; a
        // literal or a variable argument is not recorded.
        if (targetNode == null || !(targetNode instanceof FieldAccessExpr)) {
            return;
        }

        String name = ((FieldAccessExpr) targetNode).getReferencedName();

        // String.matches needs the whole name to match, so "Auto" passes while "None" or "AutoX"
        // does not.
        if (TextUtils.isEmpty(name) || !name.matches("Auto|Objects|Arrays|All")) {
            return;
        }

        // What gets recorded is the settings receiver, not the argument.
        ResolvedType jsonString = JsonTypeNameFinder.getReceiverValue(functionCall);

        if (jsonString == null) {
            return;
        }

        this.types.add(jsonString);

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkSetTypeNameHandling(expression);
        super.accept(expression, arg);
        return null;
    }

}
