package cn.com.solbevel;

import java.util.List;

/**
 * Rule that reports the second parameter of IsValid methods declared on types implementing
 * System.ComponentModel.DataAnnotations.ValidationAttribute.
 */
public class IsValidMethodRule extends TypeMatcherBase {

    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        // A fresh visitor per call keeps findings from one declaration out of the next.
        IsValidVisitor visitor = new IsValidVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        // The id is the key in CodedRuleRegistry.createRuleMap; a duplicate id silently replaces one
        // of the two rules there.
        return "87C9372C-A7B9-414A-8DAE-BFBA869E3CC5";
    }
}
