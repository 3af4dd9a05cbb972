/*
 * Walks a function's nodes and collects Equals calls whose receiver type lists no method named
 * Equals, skipping enum owners, compiler-generated owners, System or Microsoft receiver types and
 * generated-code enclosing types. visit checks each FunctionCall, records a match, then continues
 * into its children. The owning rule supplies the patterns and the annotation lookup, and
 * getCandidates is read once traversal ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import cn.com.solbevel.util.TextUtils;

public class EqualsOverrideVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> candidates = new ArrayList<>();
    final EqualsOverrideRule owner;

    public List<FunctionCall> getCandidates() {
        return candidates;
    }

    /**
     * Only the first resolved overload is examined. Each missing piece of type information returns
     * false, so a call is recorded only when every lookup below succeeds.
     */
    private boolean isEqualsCandidate(FunctionCall call) {
        if (call.resolveOverloads() == null || call.resolveOverloads().size() < 1) {
            return false;
        }

        FunctionDescriptor desc = call.resolveOverloads().get(0);
        if (!"Equals".equals(desc.getName())) {
            return false;
        }

        TypeMeta meta = desc.getOwner();
        if (meta == null) {
            return false;
        }

        if ("System.Enum".equals(meta.getDisplayName())) {
            return false;
        }
        Matcher m = EqualsOverrideRule.compilerGeneratedPattern.matcher(meta.getDisplayName());
        if (m.matches()) {
            return false;
        }

        ResolvedType argNode = EqualsOverrideRule.getReceiverValue(call);
        if (argNode == null) {
            return false;
        }
        TypeRef argRef = argNode.getResolvedType();
        if (argRef == null) {
            return false;
        }
        TypeMeta argMeta = argRef.getTypeMeta();
        if (argMeta == null) {
            return false;
        }

        if (TextUtils.isBlank(argMeta.getDisplayName())) {
            return false;
        }

        // Whole-name match: System.String or Microsoft.Extensions.X is rejected, while SystemX.Foo
        // is not, because the dot is required.
        Matcher n = EqualsOverrideRule.systemPattern.matcher(argMeta.getDisplayName());
        if (n.matches()) {
            return false;
        }

        // Any method named Equals in the receiver type's method list rejects the call.
        FluentList<FunctionDescriptor> argMethodList = argMeta.getAllMethods();
        if (argMethodList.size() > 0) {
            for (FunctionDescriptor method : argMethodList) {
                if ("Equals".equals(method.getName())) {
                    return false;
                }
            }
        }

        // The annotations are looked up on the type owning the call's root function, not on the
        // receiver type. A candidate carries none of the four.
        TypeMeta enclosingFunctionType = call.getRoot().getDefaultFunMeta().getOwner();
        if (enclosingFunctionType == null) {
            return false;
        }

        if (!owner.hasAnnotation(enclosingFunctionType, "System.CodeDom.Compiler.GeneratedCodeAttribute")
                && !owner.hasAnnotation(enclosingFunctionType, "System.Runtime.CompilerServices.CompilerGeneratedAttribute")
                && !owner.hasAnnotation(enclosingFunctionType, "System.Diagnostics.DebuggerStepThroughAttribute")
                && !owner.hasAnnotation(enclosingFunctionType, "Microsoft.VisualBasic.CompilerServices.DesignerGeneratedAttribute")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object visit(FunctionCall call, Object o) {
        if (isEqualsCandidate(call)) {
            candidates.add(call);
        }

        // Children are visited after the check, so nested calls such as a.Equals(b.Equals(c)) are
        // examined too.
        super.accept((ProgramNode) call, o);
        return null;
    }

    public EqualsOverrideVisitor(EqualsOverrideRule rule) {
        owner = rule;
    }
}
