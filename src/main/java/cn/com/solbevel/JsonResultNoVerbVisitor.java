/*
 * Flags terminal statements whose linked value's type implements System.Web.Mvc.JsonResult. This
 * happens only inside functions that carry HttpGetAttribute or that carry no attribute matching
 * VERB_ATTRIBUTE_PATTERN. Each statement is checked before it is passed to the base visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class JsonResultNoVerbVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<TerminalStatement> results = new ArrayList<>();

    final JsonResultNoVerbRule owner;

    public JsonResultNoVerbVisitor(JsonResultNoVerbRule owner) {
        this.owner = owner;
    }

    public List<TerminalStatement> getResults() {
        return results;
    }

    private void checkResult(TerminalStatement cn) {
        if (cn == null) {
            return;
        }

        ResolvedType callee = cn.getLinkedNode();
        if (callee == null) {
            return;
        }

        FunDecl root = cn.getRoot();
        if (root == null) {
            return;
        }

        FunctionDescriptor host = root.getDefaultFunMeta();

        TypeRef tr = callee.getResolvedType();
        if (tr == null) {
            return;
        }
        TypeMeta type = tr.getTypeMeta();
        // This uses implementsType, so subtypes of JsonResult count as well.
        if (!JsonResultNoVerbRule.implementsType(type, "System.Web.Mvc.JsonResult")) {
            return;
        }

        // report those with explicit HttpGet modifier or without any verb attribute
        if (owner.hasAnnotation(host, "System.Web.Mvc.HttpGetAttribute")
                || !owner.hasMatchingAnnotation(host, JsonResultNoVerbRule.VERB_ATTRIBUTE_PATTERN)) {
            results.add(cn);
        }
    }

    @Override
    public Object visit(TerminalStatement cn, Object arg) {
        checkResult(cn);
        super.accept(cn, arg);
        return null;
    }

}
