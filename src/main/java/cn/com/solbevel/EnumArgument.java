/*
 * Matches operator expression nodes whose symbol is the same Operator instance as the configured
 * one, rendering a match through OperatorPrinter. It has no candidate events.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Matches an operator expression using the given 运算符. Has no events.
 */
public class EnumArgument extends BaseExpression {

    private final Operator operator;

    public EnumArgument(Operator operator) {
        this.operator = operator;
    }

    @Override
    protected Printable matchNode(ProgramNode node, MatchState state) {
        if (!(node instanceof OperatorExpression)) return null;
        final OperatorExpression operator = (OperatorExpression)node;
        // A matcher built with a null operator matches no node.
        if (this.operator == null) {
            return null;
        } else if (operator.getSymbol() == this.operator) {
            return new OperatorPrinter(operator);
        }
        return null;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.OPERATOR;
    }

    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return PersistentSet.empty();
    }

    @Override
    public String describe() {
        return operator.getText();
    }

    /**
     * Returns 0 for every argument, so such a matcher orders as equal to any other matcher.
     */
    public int compareWith(@NotNull TransitionMatcher o) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }

}

// End EnumArgument.java
