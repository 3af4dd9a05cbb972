/*
 * Collects calls to a function named Create whose owner class name, as given by
 * HashAlgorithmCreateRule.getClassName, is exactly System.Security.Cryptography.HashAlgorithm and
 * that receive no argument values. A call with any argument is ignored, whatever the value.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class HashAlgorithmCreateVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<FunctionCall>();


    final HashAlgorithmCreateRule owner;

    HashAlgorithmCreateVisitor(HashAlgorithmCreateRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return results;
    }

    @Override
    public Object visit(FunctionCall functionCall, Object context) {
        checkCreateCall(functionCall);
        super.accept((ProgramNode) functionCall, context);
        return null;
    }

    private void checkCreateCall(FunctionCall functionCall) {
        if (functionCall == null) return;
        FunctionDescriptor m;
        m = functionCall.resolveFunction();
        if (m == null) return;
        if(!("Create".equals(m.getName()))) return;
        // Must be HashAlgorithm type exactly
        if(!"System.Security.Cryptography.HashAlgorithm".equals(HashAlgorithmCreateRule.getClassName(m.getOwner()))) return;

        // An empty list of argument values is the only reporting case; children are still visited
        // afterwards for nested calls.
        List<ResolvedType> values = owner.getArgValues(functionCall);
        if(values.isEmpty()) {
            // Flag Create() called without an algorithm name
            results.add(functionCall);
        }
    }
}
