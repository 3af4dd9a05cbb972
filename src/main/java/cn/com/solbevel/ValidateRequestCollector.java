/*
 * Records calls to set_ValidateRequest whose receiver type implements
 * System.Web.Mvc.ControllerBase and whose assigned argument is the constant false. Children of a
 * call are visited only when that call was recorded.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ValidateRequestCollector extends DefaultNodeVisitor<Object, Object> {
    private List<ProgramNode> results = new ArrayList<>();
    final ValidateRequestRule owner;

    public ValidateRequestCollector(ValidateRequestRule OwnerRule) {
        super();
        this.owner = OwnerRule;
    }

    public List<ProgramNode> getResults() {
        return this.results;
    }

    /**
     * Every failed check returns false, so only a fully matched setter call is reported.
     */
    private boolean isValidateRequestDisabled(FunctionCall Exp) {
        if (Exp == null)
            return false;
        if (!"set_ValidateRequest".equals(Exp.getReferencedName()))
            return false;
        // getReceiverValue is called statically on the rule, so no owner instance is needed for
        // it.
        ResolvedType RecieverArg = ValidateRequestRule.getReceiverValue(Exp);
        if (RecieverArg == null)
            return false;
        TypeMeta theTypReferencedClass = RecieverArg.getResolvedType().getTypeMeta();
        if (theTypReferencedClass == null)
            return false;
        if (!ValidateRequestRule.implementsType(theTypReferencedClass, "System.Web.Mvc.ControllerBase"))
            return false;
        // ResolvedType 1 holds the assigned value. Only a constant boolean can be judged.
        ConstValue argValue = Exp.getArgument(1).getTypeSet();
        if (argValue == null)
            return false;
        if (!(argValue instanceof BooleanConstant))
            return false;
        // Example: ValidateRequest = false gives a BooleanConstant false, so this returns true; a
        // true value returns false.
        return !((BooleanConstant) argValue).getValue();
    }

    @Override
    public Object visit(FunctionCall Node, Object Data) {
        // The base visit runs only inside this branch, after the call has been added.
        if (isValidateRequestDisabled(Node)) {
            this.results.add(Node);
            super.visit(Node, Data);
        }
        return null;
    }
}
