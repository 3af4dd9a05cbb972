/*
 * Matches a program node whose constant value equals one wrapped literal, chosen by constructor
 * overload; the no-argument constructor wraps a null literal. matchNode reads the node's
 * ConstValue through getTypeSet, lets the literal decide the match using the enclosing module's
 * null-is-zero setting, and on success returns a Constant holding the literal's source text.
 * Equality and hashing go by the literal alone, while ordering first compares class names and then
 * the literals' source text.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A pattern matching a literal value. Only the following values
 * can be wrapped:
 * <ul>
 *   <li>Long</li>
 *   <li>Double</li>
 *   <li>Boolean</li>
 *   <li>Character</li>
 *   <li>String</li>
 *   <li>Null value</li>
 * </ul>
 */
public class BoolPattern extends BaseExpression {

    private final Literal literal;

    /**
     * Every public constructor funnels through here, so the literal is the pattern's only state.
     */
    private BoolPattern(Literal literal) {
        this.literal = literal;
    }

    public BoolPattern(String s) {this(new StringPatternLiteral(s));}

    public BoolPattern(Boolean b) {this(new BooleanPatternLiteral(b));}

    public BoolPattern(Character c) {this(new CharPatternLiteral(c));}

    public BoolPattern(Long l) {this(new LongPatternLiteral(l));}

    public BoolPattern(Double d) {this(new DoublePatternLiteral(d));}

    public BoolPattern() {this(new NullPatternLiteral());}

    @Override
    public NodeKind getKind() {
        return NodeKind.UNKNOWN;
    }

    /**
     * @return Candidate events at this primitive expression. Since it's
     * a constant value, there are no such events
     */
    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return PersistentSet.empty();
    }

    Boolean getBooleanValue() {
        return literal.getBooleanValue();
    }

    @Override
    public Printable matchNode(ProgramNode node, MatchState state) {
        // Only ResolvedType nodes expose a constant; any other node, or one whose constant is
        // null, is not a match.
        if (!(node instanceof ResolvedType)) return null;
        final ConstValue constant = ((ResolvedType)node).getTypeSet();
        // The module setting travels into Literal.matches as nullMatchesZero, so the same pattern
        // can match differently in modules with different settings.
        boolean nullMatchesZero = node.getEnclosingModule().getSettings().isNullZero();
        if (constant != null && literal.matches(constant, nullMatchesZero)) {
            return new Constant(literal.toSource());
        }
        return null;
    }

    /**
     * Runs the same constant test as matchNode and returns the same kind of result: a Constant of
     * the literal's source, or null.
     */
    public Printable matchNodeWith(ProgramNode node, MatchState state,
                                   CallGraph callGraph) {
        if (!(node instanceof ResolvedType)) return null;
        final ConstValue constant = ((ResolvedType)node).getTypeSet();
        boolean nullMatchesZero = node.getEnclosingModule().getSettings().isNullZero();
        if (constant != null && literal.matches(constant, nullMatchesZero)) {
            return new Constant(literal.toSource());
        }
        return null;
    }

    @Override
    public String describe() {
        return literal.toSource();
    }

    @Override
    public boolean equals(Object o) {
        return this == o ||
            o instanceof BoolPattern &&
            CompareUtils.equal(literal, ((BoolPattern )o).literal);
    }

    @Override
    public int hashCode() {
        // Hashes only the literal, in line with what equals compares.
        return new HashBuilder(17, 29).append(literal)
                                    .getHash();
    }

    /**
     * Different matcher classes are ordered by class name; once the names agree the argument is
     * cast to BoolPattern and the two literals are compared by source text as strings.
     */
    public int compareWith(TransitionMatcher o) {final int diff = getClass().getName().compareTo(o.getClass().getName());
        if (diff != 0) {
            return diff;
        }final BoolPattern that = (BoolPattern)o;
        return literal.toSource().compareTo(that.literal.toSource());
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }

}
