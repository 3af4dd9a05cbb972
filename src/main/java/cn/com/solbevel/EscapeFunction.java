/*
 * Matches a function call against rules from the repository and yields a printable rendering of
 * it. The call must be either the child of a SingleChildBlock or the value of an Assignment. The
 * constructor splits the given bindings into outputs and inputs. For each InsMapNode rule found
 * for the call, matchNode has buildCall try every output binding and then every input binding
 * against a fresh CallFormatter. The first rule whose bindings all succeed supplies the printed
 * text. Candidates, describe, equals and hashCode all walk outputs before inputs.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class EscapeFunction extends BaseExpression {

    private final RuleRepository basicRule;
    private RuleBindingMarker calleeName;
    private final List<EscapeBinding> outputs;
    private final List<EscapeBinding> inputs;

    public EscapeFunction(MethodSetRule ruleName, String expression, List<EscapeBinding> alternatives) {
        this.basicRule = RuleLoader.getRuleRepository();
        if (this.basicRule != null) {
            // The binding is looked up by the expression string; calleeName stays null when the
            // repository is null or has no entry for it.
            this.calleeName = basicRule.getRuleBindings().get(expression);
            if (this.calleeName != null) {
                // Only when such a binding exists is every alternative's index reset to 0.
                for (EscapeBinding arg : alternatives) {
                    arg.index = 0;
                }
            }
        } else {
            this.calleeName = null;
        }
        this.outputs = new ArrayList<>();
        this.inputs = new ArrayList<>();
        // split bindings by direction
        for (EscapeBinding ab : alternatives) {
            (ab.input ? inputs : outputs).add(ab);
        }
    }

    @Override
    protected Printable matchNode(ProgramNode node, MatchState state) {
        FunctionCall functionCall;
        if (node instanceof FunctionCall && node.getParent() instanceof SingleChildBlock) { // call in a single code block
            functionCall = (FunctionCall) node;
        } else if (node instanceof Assignment && ((Assignment) node).getValue() instanceof FunctionCall) {
            functionCall = (FunctionCall) ((Assignment) node).getValue();
        } else {
            return null;
        }

        // Only InsMapNode rules are requested, and an empty result means no match.
        List<LoadedRule> fittedRules = basicRule.findRules(functionCall, InsMapNode.class);
        if (fittedRules.isEmpty()) {
            return null;
        }

        List<CallFormatter> formatters = new ArrayList<CallFormatter>();
        for (Rule rule : fittedRules) {
            // The cast below is guarded by this check, so any returned rule of another type is
            // passed over.
            if (!(rule instanceof InsMapNode)) {
                continue;
            }
            InsMapNode insMapNode = (InsMapNode) rule;
            CallFormatter formatter = buildCall(insMapNode, functionCall, state);
            if (formatter != null) {
                formatters.add(formatter);
            }
            // The loop stops once two formatters succeed, and only the first is printed. For
            // example, with rules A (fails), B and C (both succeed), the list ends as [B, C] and B
            // is used.
            if (formatters.size() > 1) {
                break;
            }
        }
        if (!formatters.isEmpty()) {
            return new FirstCallFormatter(formatters);
        }
        return null;
    }

    private CallFormatter buildCall(InsMapNode insMapNode, FunctionCall functionCall, MatchState state) {
        CallFormatter formatter = new CallFormatter(functionCall);

        // Outputs are bound before inputs. The first failing binding rejects this rule by
        // returning null, and the local formatter is discarded.
        for (EscapeBinding outputBinding : this.outputs) {
            if (!outputBinding.tryBind(insMapNode, functionCall, state, formatter)) {
                return null;
            }
        }

        for (EscapeBinding argumentBinding : this.inputs) {
            if (!argumentBinding.tryBind(insMapNode, functionCall, state, formatter)) {
                return null;
            }
        }

        return formatter;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.FUNCTION_CALL;
    }

    @NotNull
    @Override
    public PersistentSet<MachineVariable> getCandidates() {
        // The result is a raw set formed as the union of the candidates of every binding's
        // matcher.
        PersistentSet result = PersistentSet.empty();
        for (EscapeBinding outputBinding : outputs) {
            result = result.plusAll(outputBinding.matcher.getCandidates());
        }
        for (EscapeBinding inputBinding : inputs) {
            result = result.plusAll(inputBinding.matcher.getCandidates());
        }

        return result;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("@");
        sb.append("Escape");
        sb.append("(");

        // The separator is empty before the first entry, so two bindings print as "@Escape(x, y)"
        // using each binding's toString.
        String separator = "";
        for (EscapeBinding outputBinding : outputs) {
            sb.append(separator).append(outputBinding.toString());
            separator = ", ";
        }
        for (EscapeBinding inputBinding : inputs) {
            sb.append(separator).append(inputBinding.toString());
            separator = ", ";
        }

        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object ob) {
        if (this == ob) return true;
        if (ob instanceof EscapeFunction) {
            EscapeFunction that = (EscapeFunction) ob;
            // The repository reference is not part of equality; only calleeName and the two
            // binding lists are compared, in order.
            if (CompareUtils.areEqual(calleeName, that.calleeName) &&
                    CompareUtils.areEqual(outputs, that.outputs) &&
                    CompareUtils.areEqual(inputs, that.inputs)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares.
        return new HashBuilder(11, 31).append(calleeName).append(outputs).append(inputs).getHash();
    }

    /**
     * Orders by fully qualified class name only, so two EscapeFunction instances compare as 0
     * regardless of their bindings.
     */
    public int compareClass(TransitionMatcher cl) {
        return getClass().getName().compareTo(cl.getClass().getName());
    }

    @Override
    public int compareTo(Object other) {
        // An argument that is not a TransitionMatcher throws ClassCastException.
        return compareClass((TransitionMatcher) other);
    }
}
