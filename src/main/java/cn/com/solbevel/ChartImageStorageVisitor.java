/*
 * Walks a function's tree and records calls that set ImageStorageMode on a type implementing the
 * DataVisualization Chart class to the enum constant UseImageLocation. Each FunctionCall is
 * checked first and then handed to the default accept so traversal can go on. Matches build up in
 * one list for the visitor's lifetime.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ChartImageStorageVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> matches = new ArrayList<>();
    final ChartImageStorageRule rule;
    
    ChartImageStorageVisitor(ChartImageStorageRule rule) {
        this.rule = rule;
    }
    
    public List<ProgramNode> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkImageStorageCall(call);
        super.accept(call, data);
        return null;
    }
    
    /**
     * Each guard returns without recording, so a call is kept only when the resolution, owner,
     * argument and enum checks all pass.
     */
    private void checkImageStorageCall(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        if (!"set_ImageStorageMode".equals(fun.getName())) return;
        TypeMeta ownerType = fun.getOwner();
        if (ownerType == null) return;
        if(!ChartImageStorageRule.implementsType(ownerType, "System.Web.UI.DataVisualization.Charting.Chart")) return;
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        if (argVals.isEmpty()) return;
        // Only a resolved enum constant counts: a first argument with no constant, or with a
        // constant of another kind, is ignored.
        ConstValue value = argVals.get(0).getTypeSet();
        if (value == null || !(value instanceof EnumConstantValue)) return;
        TypeRef enumType = ((EnumConstantValue) value).getEnumType();
        // The enum type is compared by its full name, so a same-named enum elsewhere does not
        // match.
        if (enumType == null || !"System.Web.UI.DataVisualization.Charting.ImageStorageMode".equals(ChartImageStorageRule.getTypeName(enumType))) return;
        if (!"UseImageLocation".equals(((EnumConstantValue) value).getEnumeratorName())) return;
        this.matches.add(call);
    }
}
