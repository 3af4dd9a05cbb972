/*
 * Collects calls that resolve to a method named Json whose owner's raw name is exactly
 * System.Web.Mvc.Controller, when the enclosing function carries System.Web.Mvc.HttpGetAttribute.
 * The attribute test comes first, so calls in other functions are never resolved. Every call,
 * flagged or not, then goes to the base visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class JsonHttpGetVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> results = new ArrayList<>();

    final JsonHttpGetRule owner;

    public JsonHttpGetVisitor(JsonHttpGetRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return results;
    }

    @Override
    public Object visit(FunctionCall cs, Object arg) {
        FunDecl root = cs.getRoot();
        FunctionDescriptor function = root.getDefaultFunMeta();

        if (owner.hasAnnotation(function, "System.Web.Mvc.HttpGetAttribute")) {
            FunctionDescriptor target = cs.resolveFunction();
            if (target != null && target.getOwner() != null
                    && target.getName().equals("Json") && target.getOwner().getRawName().equals("System.Web.Mvc.Controller")) {
                results.add(cs);
            }
        }

        super.visit(cs, arg);
        return null;
    }

}
