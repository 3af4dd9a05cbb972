/*
 * Walks a node tree and records the first argument value of each FunctionCall that resolves to
 * CreateFromName on a CryptoConfig type. The rule supplies getArgValues, and results build up in a
 * list that the caller reads after accept returns.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class CryptoConfigVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final CryptoConfigRule rule;

    public CryptoConfigVisitor(CryptoConfigRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    /**
     * A failed check returns without recording, so a call with no arguments or a null first
     * argument adds nothing.
     */
    private void collectCryptoName(FunctionCall resolvedType) {
        FunctionDescriptor fun1 = resolvedType.resolveFunction();
        if (fun1 == null) {
            return;
        }
        if (!"CreateFromName".equals(fun1.getName())) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!CryptoConfigRule.implementsType(typeMeta, "System.Security.Cryptography.CryptoConfig")) {
            return;
        }
        List<ResolvedType> args = rule.getArgValues(resolvedType);
        if (args.isEmpty()) {
            return;
        }
        ResolvedType firstArg = args.get(0);
        if (firstArg == null) {
            return;
        }
        results.add(firstArg);
    }

    @Override
    public Object visit(FunctionCall resolvedType, Object o) {
        collectCryptoName(resolvedType);
        // The call is checked first and then handed to the inherited accept, so the traversal goes
        // on from this node.
        super.accept((ProgramNode) resolvedType, o);
        return null;
    }
}
