/*
 * Records calls that set DtdProcessing, on a type implementing XmlReaderSettings, to the
 * DtdProcessing enum constant Parse. Each FunctionCall is checked before the default accept, and
 * hits build up in matches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class XmlDtdParseVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> matches = new ArrayList<>();
    final XmlDtdParseRule rule;
    
    XmlDtdParseVisitor(XmlDtdParseRule rule) {
        this.rule = rule;
    }
    
    public List<ProgramNode> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkDtdProcessingCall(call);
        super.accept(call, data);
        return null;
    }
    
    private void checkDtdProcessingCall(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        if (!"set_DtdProcessing".equals(fun.getName())) return;
        // The owner comes from getOwnerType here, not from getOwner as in the chart check.
        TypeMeta ownerType = fun.getOwnerType();
        if (ownerType == null) return;
        if(!XmlDtdParseRule.implementsType(ownerType, "System.Xml.XmlReaderSettings")) return;
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        if (argVals.isEmpty()) return;
        ConstValue value = argVals.get(0).getTypeSet();
        // Only an enum constant in the first argument is checked. A value with no resolved
        // constant is skipped.
        if (value == null || !(value instanceof EnumConstantValue)) return;
        TypeRef enumType = ((EnumConstantValue) value).getEnumType();
        if (enumType == null || !"System.Xml.DtdProcessing".equals(XmlDtdParseRule.getTypeName(enumType))) return;
        // Other enumerators of the same enum are not recorded.
        if (!"Parse".equals(((EnumConstantValue) value).getEnumeratorName())) return;
        this.matches.add(call);
    }
}
