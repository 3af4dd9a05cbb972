/*
 * Collects each call that reads the DangerousAcceptAnyServerCertificateValidator property of
 * HttpClientHandler or a type implementing it, checking every call and then descending so calls
 * nested inside it are checked as well.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class CertValidatorVisitor extends DefaultNodeVisitor<Object, Object> {

    final DangerousCertValidatorRule rule;

    CertValidatorVisitor(DangerousCertValidatorRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkCertValidator(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    /**
     * The property read appears as a call to its get_ method, so the name is matched first and the
     * declaring type second; a getter with the same name on another type is ignored.
     */
    private void checkCertValidator(FunctionCall expr) {
        if (expr == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = expr.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!"get_DangerousAcceptAnyServerCertificateValidator".equals(functionDescriptor.getName())) {
            return;
        }

        TypeMeta ownerTypeMeta = functionDescriptor.getOwner();
        if (ownerTypeMeta == null) {
            return;
        }
        if (!DangerousCertValidatorRule.implementsType(ownerTypeMeta, "System.Net.Http.HttpClientHandler")) {
            return;
        }

        matches.add(expr);
    }

}
