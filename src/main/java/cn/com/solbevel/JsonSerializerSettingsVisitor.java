/*
 * Collects calls to the SerializerSettings getter declared on MvcJsonOptions or any type
 * implementing it; each call is checked before its children are walked, so chained and nested
 * calls are all examined.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class JsonSerializerSettingsVisitor extends DefaultNodeVisitor<Object, Object> {

    final JsonSerializerSettingsRule rule;

    JsonSerializerSettingsVisitor(JsonSerializerSettingsRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkSerializerSettings(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    /**
     * Any step that resolves to null ends the check silently, so a call whose target cannot be
     * resolved is never reported.
     */
    private void checkSerializerSettings(FunctionCall expr) {
        if (expr == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = expr.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!"get_SerializerSettings".equals(functionDescriptor.getName())) {
            return;
        }

        TypeMeta ownerTypeMeta = functionDescriptor.getOwner();
        if (ownerTypeMeta == null) {
            return;
        }

        if (!JsonSerializerSettingsRule.implementsType(ownerTypeMeta, "Microsoft.AspNetCore.Mvc.MvcJsonOptions")) {
            return;
        }

        matches.add(expr);
    }

}
