/*
 * Collects every function declaration whose descriptor hasInvalidEquality reports, then continues
 * through the base visitor. A declaration with no descriptor returns at once, so this method does
 * not pass it to the base visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class EqualsWithoutHashCodeVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunDecl> results = new ArrayList<>();

    final EqualsWithoutHashCodeRule owner;

    public EqualsWithoutHashCodeVisitor(EqualsWithoutHashCodeRule owner) {
        this.owner = owner;
    }

    public List<FunDecl> getResults() {
        return results;
    }

    @Override
    public Object visit(FunDecl input, Object ctx) {
        FunctionDescriptor toCheck = input.getDefaultFunMeta();
        if (toCheck == null) {
            return null;
        }
    
        if (owner.hasInvalidEquality(toCheck)) {
            results.add(input);
        }
        
        super.visit(input, ctx);
        return null;
    }

}
