/*
 * Matches a call node against a function selector and a list of argument rules, and gathers the
 * matched parts into a CallPrinter. matchNode first settles on a resolved function and tests it
 * with matchesFunction and the optional signature check. It then walks the call's arguments
 * against args in order, each rule consuming one matching argument. An enabled rule for a variable
 * that is not yet bound can jump ahead so the remaining rules line up with the trailing arguments.
 * An UnknownEndMarker accepts the rest. A null name accepts any function.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class FunctionCallRule extends MatcherBase {
    private final String name;
    protected final BaseExpression[] args;
    private final boolean instanceCall;
    private final ConditionPair signature;
    private boolean anyFunction;
    /**
     * Name printed by CallPrinter when the call has no resolved function.
     */
    public static final String INDIRECT_CALL = "<indirect call>";

    /**
     * Builds a rule with no name and no signature, so anyFunction is set and only the argument
     * rules and instanceCall restrict the match.
     */
    public static FunctionCallRule of(BaseExpression[] args, boolean instanceCall) {
        return new FunctionCallRule(null, args, instanceCall, null);
    }

    public FunctionCallRule(String name, BaseExpression[] args, boolean instanceCall, ConditionPair signature) {
        this.name = name;
        anyFunction = name == null;
        this.args = args;
        this.instanceCall = instanceCall;
        this.signature = signature;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.FUNCTION_CALL;
    }

    @NotNull
    @Override
    public PersistentSet<MachineVariable> getCandidates() {
        // Union of the variables of every argument rule. It is empty when args is empty.
        PersistentSet<MachineVariable> vars = PersistentSet.empty();
        for (BaseExpression a : args) {
            vars = vars.plusAll(a.getCandidates());
        }
        return vars;
    }

    @Override
    public Printable matchNode(ProgramNode ks, MatchState bc) {
        if (!(ks instanceof FunctionCall)) {
            return null;
        }

        FunctionCall ex = (FunctionCall) ks;
        FunctionDescriptor resolvedFunc = null;

        // With a known scope, the first resolution target that matchesFunction accepts wins, and
        // if none does the call fails. With an unknown scope, the call's own resolution is used.
        // Only a single resolution target may stand in for it, and the result may stay null.
        if (!ks.getSymbolScope().isUnknown()) {
            List<ResolutionTarget> alternatives = AnalysisEngine.getInstance().getWorkQueue().resolveTargets(ex);
            for (ResolutionTarget target : alternatives) {
                if (matchesFunction(target.getMethod())) {
                    resolvedFunc = target.getMethod();
                    break;
                }
            }
            if (resolvedFunc == null) {
                return null;
            }
        } else {
            resolvedFunc = ex.resolveFunction();
            if (resolvedFunc == null) {
                List<ResolutionTarget> alternatives = AnalysisEngine.getInstance().getWorkQueue().resolveTargets(ex);
                if (alternatives != null && alternatives.size() == 1) {
                    resolvedFunc = alternatives.iterator().next().getMethod();
                }
            }
            // A null function passes only when anyFunction is set.
            if (!matchesFunction(resolvedFunc)) {
                return null;
            }
        }

        // A check that folds to false drops the call.
        if (signature != null && signature.getCheck() != null) {
            RuleSetFilter filter = ResultFilters.evaluate(signature.getCheck(), ex, false);
            // Only a check that folds to the constant false rejects the call. A true or
            // non-constant result lets matching go on.
            assert filter.isConstant();
            if (filter.isConstant() && !filter.getConstantValue()) {
                return null;
            }
        }

        int i = 0;
        int ai = 0;

        // A rule that is not an instance call, on a resolved function that is neither static nor
        // top-level, leaves call argument 0 unmatched and starts at 1.
        if (!instanceCall && resolvedFunc != null && !resolvedFunc.isStaticOrTopLevel()) {
            i = 1;
        }

        List<? extends ProgramNode> funArgs = ex.getArguments();
        // instanceCall is passed as hasQualifier, so slot 0 prints as a qualifier or assignment
        // target only for instance-call rules.
        CallPrinter qualifiedCall = new CallPrinter(ex, resolvedFunc, instanceCall);

        for (; i < funArgs.size(); i++) {
            // More call arguments remain than rules, and no end marker was reached, so the call
            // fails.
            if (ai >= args.length) {
                return null;
            }
            BaseExpression a = args[ai];

            // The end marker records an ellipsis at the current argument and accepts at once,
            // ignoring the remaining arguments and rules.
            if (a instanceof UnknownEndMarker) {
                qualifiedCall.putArg(i, UnknownEndMarker.ELLIPSIS_RESULT);
                return qualifiedCall;
            }

            // Example: with 5 call arguments and 2 rules at ai=0, i becomes 5-2=3, so rule 0 tries
            // argument 3 and rule 1 tries argument 4. If the last rule is an end marker, i becomes
            // 4. With 1 argument and 3 rules, i is -2.
            if (a instanceof VariableRule && ((VariableRule) a).isUnbound(bc) && a.getEnabled()) {
                // skip ahead so the remaining rules line up with the trailing arguments
                i = funArgs.size() - (args.length - ai);

                if (args[args.length - 1] instanceof UnknownEndMarker) {
                    i++;
                }
                // Too few arguments remain for the rules.
                if (i < 0) {
                    return null;
                }
            }

            ProgramNode fa = funArgs.get(i);
            Printable printable = a.matchNode(fa, bc);

            // On a mismatch, a disabled rule fails the call. An enabled rule keeps its place and
            // the next argument is tried, so it skips arguments until one fits.
            if (printable == null) {
                BaseExpression.logMessage("Rule " + ai + " does not match arg " + i, bc.getTrace());
                if (!a.getEnabled()) {
                    return null;
                }
            } else {
                qualifiedCall.putArg(i, printable);
                ai++;
                continue;
            }
        }

        // Accepts when every rule was consumed, or when the first unconsumed rule is an end
        // marker. Any other leftover rule fails the match. With no rules and no arguments, ai is
        // 0, which equals args.length, so the call matches.
        if (ai == args.length) {
            return qualifiedCall;
        }

        if (args[ai] instanceof UnknownEndMarker) {
            return qualifiedCall;
        }

        return null;
    }

    /**
     * Instance-call rules reject static or top-level functions. anyFunction then accepts
     * everything, even null. Otherwise a null or IntTypeSymbol function is refused, and the
     * signature's processor decides.
     */
    protected boolean matchesFunction(FunctionDescriptor fd) {
        if (instanceCall && fd != null && fd.isStaticOrTopLevel()) {
            return false;
        }

        if (anyFunction) {
            return true;
        } else if (fd == null || fd instanceof IntTypeSymbol) {
            return false;
        } else {
            assert signature != null;
            assert signature.getProcessor() != null;

            if (signature == null || signature.getProcessor() == null) {
                return false;

            } else {
                for (FunctionDescriptor f : Checks.singletonList(fd)) {
                    if (signature.getProcessor().matches(f)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }


    @Override
    public String describe() {
        StringBuilder buf = new StringBuilder();
        // The first rule prints as a qualifier only for instance-call rules whose first rule is
        // not the end marker. It is omitted when it describes as the inline label.
        boolean hasQualifier = instanceCall && !(args[0] instanceof UnknownEndMarker);

        if (hasQualifier) {
            String qualText = args[0].describe();
            if (!qualText.equals(ControlFlowStateFinding.inlineLabel)) {
                buf.append(qualText).append(".");
            }
        }

        buf.append(name != null ? name : "#any_function");
        buf.append("(");
        for (int i = hasQualifier ? 1 : 0; i < args.length; i++) {
            // Enabled rules get a "..., " prefix because they may skip arguments. Instance rule
            // [q, a] with a enabled describes as "q.name(..., a)".
            if (args[i].getEnabled()) {
                buf.append("..., ");
            }
            buf.append(args[i].describe());
            if (i < args.length - 1) {
                buf.append(", ");
            }
        }
        buf.append(")");

        return buf.toString();
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        if (this == r) return true;
        if (!(r instanceof FunctionCallRule)) return false;

        FunctionCallRule that = (FunctionCallRule) r;

        // Compares the name, the argument rules element by element and the instance flag, then the
        // signature. hashCode below combines the same four fields.
        if (!(CompareUtils.equal((Object) name, (Object) that.name) &&
                Arrays.equals(args, that.args) &&
                CompareUtils.equal((Object) Boolean.valueOf(instanceCall), (Object) Boolean.valueOf(that.instanceCall))
        )) {
            return false;
        }

        return CompareUtils.equal(signature, that.signature);

    }

    @Override
    public int hashCode() {
        return new HashBuilder(11, 29)
                .append(name)
                .appendArray(args)
                .appendBoolean(instanceCall)
                .append(signature)
                .getHash();
    }

    public int compareWith(TransitionMatcher ak) {
        int tmp = getClass().getName().compareTo(ak.getClass().getName());
        if (tmp != 0) {
            return tmp;
        }

        FunctionCallRule call = (FunctionCallRule) ak;
        // Null names sort before any named rule, then instance-call rules sort first, then the
        // argument rules are compared as lists.
        tmp = name == null ? (call.name == null ? 0 : -1) : (call.name == null ? 1 : name.compareTo(call.name));
        if (tmp != 0) {
            return tmp;
        }

        if (instanceCall != call.instanceCall) {
            return instanceCall ? -1 : 1;
        }

        return CompareUtils.compareLists(Arrays.asList(args), Arrays.asList(call.args), 1, true);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }
}
