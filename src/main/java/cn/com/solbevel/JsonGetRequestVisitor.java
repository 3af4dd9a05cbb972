/*
 * Flags terminal statements whose linked value has the type System.Web.Mvc.JsonResult, when the
 * enclosing function's used-type set holds an AcceptVerbsAttribute entry whose value is
 * HttpVerbs.Get. Every path past the first null check ends by delegating to the base visitor. So
 * the statement is passed on whether it was checked, skipped or flagged.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JsonGetRequestVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<TerminalStatement> results = new ArrayList<>();

    final JsonGetRequestRule owner;

    public JsonGetRequestVisitor(JsonGetRequestRule owner) {
        this.owner = owner;
    }

    public List<TerminalStatement> getResults() {
        return results;
    }

    @Override
    public Object visit(TerminalStatement callNode, Object arg) {
        if (callNode == null) {
            return null;
        }

        ResolvedType object = callNode.getLinkedNode();
        // With no linked node, or with an unresolved type, the statement is only passed on and is
        // not checked.
        if (object == null) {
            super.visit(callNode, arg);
            return null;
        }

        TypeMeta returnedType = object.getResolvedType().getTypeMeta();

        if (returnedType == null) {
            super.visit(callNode, arg);
            return null;
        }

        FunDecl root = callNode.getRoot();
        FunctionDescriptor function = root.getDefaultFunMeta();

        // This is an exact raw-name match, so a subclass of JsonResult is not caught here.
        if (returnedType.getRawName()
                .equals("System.Web.Mvc.JsonResult")) {
            Set typeSets = function.getUsedTypes();
            if (typeSets != null) {
                // Each matching entry adds the statement again, so two matching attributes give
                // two entries in results.
                for (Object entry : typeSets) {
                    // Every entry of the used-type set is cast to Environment.
                    Environment attribute = (Environment) entry;
                    TypeRef attributeType = attribute.getType();
                    if (attributeType == null) {
                        continue;
                    }

                    // Only the entry keyed value is read. For example, an enumerator Get of type
                    // System.Web.Mvc.HttpVerbs is reported, while Post is not.
                    if (JsonGetRequestRule.getTypeName(attributeType).equals("System.Web.Mvc.AcceptVerbsAttribute")) {
                        EnvironmentEntry attributeEntry = attribute.getEntries().get("value");
                        if (attributeEntry.getValue() instanceof EnumConstantValue) {
                            EnumConstantValue enumerator = (EnumConstantValue) attributeEntry.getValue();
                            String simpleName = enumerator.getEnumeratorName();
                            String enumType = enumerator.getEnumType().getTypeMeta().getRawName();
                            if (simpleName.equals("Get") && enumType.equals("System.Web.Mvc.HttpVerbs")) {
                                results.add(callNode);
                            }
                        }
                    }
                }
            }
        }

        super.visit(callNode, arg);
        return null;
    }

}
