/*
 * Collects calls to a function named Write, WriteLine or Error whose owning type passes
 * ModelBindingRule.implementsType for System.Console, then visits each call's children so nested
 * calls are checked too.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ConsoleOutputVisitor extends DefaultNodeVisitor<Object, Object>
{
    final ModelBindingRule owner;
    private List<FunctionCall> results = new ArrayList<FunctionCall>();



    public ConsoleOutputVisitor(ModelBindingRule owner)
    {
        this.owner = owner;
    }

    public List<FunctionCall> getResults()
    {
        return results;
    }

    @Override
    public Object visit(FunctionCall functionCall, Object context)
    {
        // A null node ends the visit here, returning null without descending.
        if(functionCall == null) return functionCall;
        FunctionDescriptor fn = functionCall.resolveFunction();
        TypeMeta tm = fn.getOwner();
        if(tm != null && ModelBindingRule.implementsType(tm, "System.Console")) {
            String name = functionCall.getReferencedName();
            // The name match is exact and case sensitive.
            if (name.equals("Write") || name.equals("WriteLine") || name.equals("Error")) {
                results.add(functionCall);
            }
        }
        super.accept((ProgramNode) functionCall, context);
        return null;
    }
}
