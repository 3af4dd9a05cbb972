/*
 * Matches an expression that carries a cast, whose type name fully matches a regular expression,
 * and whose own match against the target rule succeeds. Success yields a CastPrinter holding the
 * type text. Ordering and sameness both go by the pattern's source text and the target rule.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Rule to match cast expressions.
 */
public class CastRule extends MatcherBase {
    private Pattern pattern;
    private BaseExpression target;

    public CastRule(String patternText, BaseExpression target) {
        this.pattern = Pattern.compile(patternText);
        this.target = target;
    }

    /**
     * Orders by class name first, so rules of other kinds are ordered before the cast to CastRule
     * is reached. It then orders by pattern source text and finally by target.
     */
    public int compareWith(TransitionMatcher ak) {
        int tmp = getClass().getName().compareTo(ak.getClass().getName());
        if (tmp != 0) {
            return tmp;
        }

        CastRule that = (CastRule) ak;
        tmp = this.pattern.toString().compareTo(that.pattern.toString());
        if (tmp != 0) {
            return tmp;
        }

        return this.target.compareTo(that.target);
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        CastRule cr = (CastRule) r;
        return pattern.toString().equals(cr.pattern.toString()) && target.equals(cr.target);
    }

    @Override
    protected Printable matchNode(ProgramNode ks, MatchState bc) {
        // Only ResolvedType nodes expose a type cast, so every other node fails at once.
        if (!(ks instanceof ResolvedType)) {
            return null;
        }

        ResolvedType expr = (ResolvedType) ks;
        CompositeNode cast = expr.getTypeCast();

        if (cast == null) {
            return null;
        } else {
            TypeRef typeRef = cast.getFormula();

            if (typeRef == null) {
                return null;

            } else {
                String refText = this.typeNameOf(typeRef);

                // matches() needs the whole name to fit, so "Str.*" accepts "String" but not
                // "MyString".
                if (!pattern.matcher(refText).matches()) {
                    return null;
                } else {
                    // The target is tried against the same expression that carries the cast, and a
                    // failure there fails the whole rule.
                    Printable printable = target.matchNode(expr, bc);

                    if (printable == null) {
                        return null;
                    } else {
                        return new CastPrinter(refText, printable);
                    }
                }
            }
        }
    }

    /**
     * Canonicalises the type first. A class type is named by the raw name of its definition, and
     * any other type by its toString. A null type, or a class type without a definition, gives
     * null.
     */
    public String typeNameOf(TypeRef typeRef) {
        String typeName;
        if (typeRef == null) {
            typeName = null;
        } else {
            typeRef = typeRef.getCanonical();
            if (typeRef instanceof ClassType) {
                ClassType classType = (ClassType) typeRef;
                TypeMeta tm = classType.getDefinition();
                typeName = this.typeNameOf(tm);
            } else {
                typeName = typeRef.toString();
            }
        }

        return typeName;
    }

    public String typeNameOf(TypeMeta tm) {
        if (tm == null) {
            return null;
        } else {
           return tm.getRawName();
        }
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.CAST;
    }

    @Override
    public String describe() {
        // Describes the rule as the pattern text in parentheses followed by the target's
        // description.
        return "(" + pattern.toString() + ")" + this.target.describe();
    }

    @NotNull
    @Override
    public PersistentSet<MachineVariable> getCandidates() {
        // Only the target can bind variables, since the pattern is plain text.
        return target.getCandidates();
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }
}
