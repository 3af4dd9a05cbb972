/*
 * Keeps integer bounds on numbered variables and tests relations against them, answering TRUE when
 * what is known implies a relation, FALSE when it contradicts it, and MAYBE after recording it.
 * evaluate resolves each side through substitutions, then turns an ordering against a number into
 * an inclusive lower or exclusive upper constant bound, an ordering between two variables into a
 * symbolic bound filed under the higher-numbered one, and an equality between variables into a
 * substitution. When a variable's interval narrows to one value it becomes a constant
 * substitution, and the deps tables carry that value, or a variable replacement, into the bounds
 * that mention it.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.IndentingPrintWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConstraintSolver {
    private static final Direction lowerKind = Direction.LOWER;
    private static final Direction upperKind = Direction.UPPER;

    /**
     * Inclusive lower bound per variable: applyBound stores v here meaning x >= v.
     */
    private Map<Integer, LongValue> lowerBounds;
    /**
     * Exclusive upper bound per variable: x <= 5 with multiplier 1, offset 0 and divisor 1 is
     * stored as ceilSolve(t, 6) = 6, meaning x < 6.
     */
    private Map<Integer, LongValue> upperBounds;
    /**
     * Indexed by Direction ordinal so a step can reach the table of a kind and of its opposite
     * without branching.
     */
    private Map<Integer, LongValue>[] boundsByKind;
    /**
     * Bounded variable to bounding variable to the transforms of the latter; the outer key is
     * always the higher number, as getOrAddTransformSet asserts.
     */
    private Map<Integer, Map<Integer, Set<AffineTransform>>> symbolicLower;
    private Map<Integer, Map<Integer, Set<AffineTransform>>> symbolicUpper;
    private Map<Integer, Map<Integer, Set<AffineTransform>>>[] symbolicByKind;
    /**
     * Maps a bounding variable to the variables whose symbolic bounds of this kind name it, so a
     * fixed or replaced variable can be pushed to its users.
     */
    private Map<Integer, Set<Integer>> upperDeps;
    private Map<Integer, Set<Integer>> lowerDeps;
    private Map<Integer, Set<Integer>>[] depsByKind;
    /**
     * A variable's replacement: a LongValue once its value is fixed, or a TransformedConstant of a
     * lower-numbered variable after an equality; resolve follows these chains.
     */
    private Map<Integer, RelationOperand> substitutions;

    public ConstraintSolver() {
        upperBounds = new HashMap<>();
        lowerBounds = new HashMap<>();
        symbolicUpper = new HashMap<>();
        symbolicLower = new HashMap<>();
        upperDeps = new HashMap<>();
        lowerDeps = new HashMap<>();
        substitutions = new HashMap<>();
        initKindTables();
    }

    /**
     * Copies every table down to the inner sets so bounds added to one solver do not show in the
     * other; the LongValue, TransformedConstant and AffineTransform objects themselves are shared.
     */
    public ConstraintSolver(ConstraintSolver other) {
        upperBounds = copyMap(other.upperBounds);
        lowerBounds = copyMap(other.lowerBounds);
        symbolicUpper = copyNestedSets(other.symbolicUpper);
        symbolicLower = copyNestedSets(other.symbolicLower);
        upperDeps = copySets(other.upperDeps);
        lowerDeps = copySets(other.lowerDeps);
        substitutions = copyMap(other.substitutions);
        initKindTables();
    }

    /**
     * Copies the outer map and, through copySets, each inner map and set, so all three levels are
     * fresh containers.
     */
    public <K1, K2, V> Map<K1, Map<K2, Set<V>>> copyNestedSets(Map<K1, Map<K2, Set<V>>> map) {
        Map<K1, Map<K2, Set<V>>> copy = new HashMap<>();
        for (Map.Entry<K1, Map<K2, Set<V>>> entry : map.entrySet()) {
            copy.put(entry.getKey(), copySets(entry.getValue()));
        }
        return copy;
    }

    public <K, V> Map<K, Set<V>> copySets(Map<K, Set<V>> map) {
        Map<K, Set<V>> copy = new HashMap<>();
        for (Map.Entry<K, Set<V>> entry : map.entrySet()) {
            copy.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return copy;
    }

    public <K, V> Map<K, V> copyMap(Map<K, V> map) {
        return new HashMap<>(map);
    }

    /**
     * The per-kind arrays alias the field maps, so this must run after the fields are assigned, as
     * both constructors do; reassigning a field later would leave the array pointing at the old
     * map.
     */
    private void initKindTables() {
        boundsByKind = new Map[2];
        boundsByKind[lowerKind.ordinal()] = lowerBounds;
        boundsByKind[upperKind.ordinal()] = upperBounds;
        symbolicByKind = new Map[2];
        symbolicByKind[lowerKind.ordinal()] = symbolicLower;
        symbolicByKind[upperKind.ordinal()] = symbolicUpper;
        depsByKind = new Map[2];
        depsByKind[lowerKind.ordinal()] = lowerDeps;
        depsByKind[upperKind.ordinal()] = upperDeps;
    }

    /**
     * Normalizes the relation so a variable sits on the left: a number on the left swaps sides
     * with op.flip(), and between two variables the higher-numbered one goes left, which is the
     * order the symbolic tables require.
     */
    public Truth evaluate(Relation r) {
        RelationOperand l = resolve(r.lhs);
        RelationOperand rr = resolve(r.rhs);
        RelOp op = r.op;
        if (l instanceof LongValue) {
            if (rr instanceof LongValue) {
                // Both sides are numbers, so the answer is exact and nothing is recorded.
                return op.holds(((LongValue) l).value, ((LongValue) rr).value) ? Truth.TRUE : Truth.FALSE;
            } else {
                return propagateBound(op.flip(), (TransformedConstant) rr, (LongValue) l);
            }
        } else if (rr instanceof LongValue) {
            return propagateBound(op, (TransformedConstant) l, (LongValue) rr);
        } else {
            TransformedConstant lt = (TransformedConstant) l;
            TransformedConstant rt = (TransformedConstant) rr;
            // Same variable on both sides: TRUE needs equal transforms and an op that holds
            // between equal values.
            if (lt.constant == rt.constant) {
                return lt.transform.equals(rt.transform) && op.holds(0L, 0L) ? Truth.TRUE : Truth.FALSE;
            } else if (lt.constant > rt.constant) {
                return propagateVarBound(op, lt, rt);
            } else {
                return propagateVarBound(op.flip(), rt, lt);
            }
        }
    }

    /**
     * EQ becomes an LE bound plus a GE bound, both applied and combined with Truth.and; NE cannot
     * be held by a single interval, so it is answered MAYBE without recording anything.
     */
    private Truth propagateBound(RelOp op, TransformedConstant transformedConstant, LongValue longValue) {
        switch (op) {
            case EQ:
                return Truth.and(applyBound(RelOp.LE, transformedConstant, longValue), applyBound(RelOp.GE, transformedConstant, longValue));
            case NE:
                return Truth.MAYBE;
            default:
                return applyBound(op, transformedConstant, longValue);
        }
    }

    /**
     * Solves (m*x+b)/d OP value for x and hands the resulting bound to updateBound, returning its
     * verdict.
     */
    private Truth applyBound(RelOp op, TransformedConstant transformedConstant, LongValue longValue) {
        long value = longValue.value;
        AffineTransform t = transformedConstant.transform;
        // mx+b OP v
        int m = t.multiplier;
        int b = t.offset;
        int d = t.divisor;
        boolean modified = false;
        {
            // Makes multiplier and divisor positive, negating both sides and flipping op each
            // time, because ceilSolve's rounding assumes positive m and d; for example -2x+3 < 7
            // becomes 2x-3 > -7.
            if (m < 0) {
                m = -m;
                b = -b;
                op = op.flip();
                value = -value;
                modified = true;
            }
            if (d < 0) {
                d = -d;
                op = op.flip();
                value = -value;
                modified = true;
            }
            if (modified) {
                t = new AffineTransform(m, b, d);
            }
        }
        // Upper bounds are exclusive and lower bounds inclusive, so LE and GT first raise value by
        // one: with m=2, b=1, d=1, 2x+1 <= 8 gives ceilSolve(t, 9) = 4, meaning x < 4.
        switch (op) {
            case LT:
                return updateBound(upperKind, transformedConstant.constant, ceilSolve(t, value));
            case LE:
                return updateBound(upperKind, transformedConstant.constant, ceilSolve(t, (value + 1)));
            case GT:
                return updateBound(lowerKind, transformedConstant.constant, ceilSolve(t, (value + 1)));
            case GE:
                return updateBound(lowerKind, transformedConstant.constant, ceilSolve(t, value));
            default:
                assert false : "op = " + op;
                return Truth.MAYBE;
        }
    }

    /**
     * Records a constant bound of the given kind unless it adds nothing or empties the interval,
     * and returns TRUE, FALSE or MAYBE accordingly.
     */
    private Truth updateBound(Direction kind, int var, long bound) {
        Map<Integer, LongValue> updating = boundsByKind[kind.ordinal()];
        Map<Integer, LongValue> opposing = boundsByKind[kind.opposite().ordinal()];
        Comparison comparison = kind.comparison;
        // The existing bound already implies the new one.
        LongValue existing = updating.get(var);
        // A bound that does not compare strictly past the existing one by this kind's comparison
        // is already implied, so nothing changes.
        if (existing != null && !comparison.compare(bound, existing.value)) {
            return Truth.TRUE;
        }
        // The new bound contradicts the opposite bound.
        LongValue other = opposing.get(var);
        // If the opposite bound does not lie strictly beyond the new one, no integer is left
        // between them.
        if (other != null && !comparison.compare(other.value, bound)) {
            return Truth.FALSE;
        }
        updating.put(var, LongValue.valueOf(bound));
        LongValue lower = lowerBounds.get(var);
        LongValue upper = upperBounds.get(var);
        // With lower inclusive and upper exclusive, lower 5 and upper 6 leave only 5, so the
        // variable is fixed to that constant.
        if (lower != null && upper != null && lower.value + 1L == upper.value) {
            setConstant(var, lower);
        }
        return Truth.MAYBE;
    }

    /**
     * ceil((dv - b) / m)
     */
    public static long ceilSolve(AffineTransform t, long v) {
        // Java division truncates toward zero, which already rounds a non-positive quotient up, so
        // m - 1 is added only to a positive numerator: m=2, b=1, d=1 gives 2 for v=4 (3/2 rounded
        // up) and -2 for v=-4 (-5/2).
        int m = t.multiplier;
        int b = t.offset;
        int d = t.divisor;
        long numer = v * d;
        if (numer <= 0) {
            numer -= d - 1;
        }
        numer -= b;
        if (numer > 0) {
            numer += m - 1;
        }
        return numer / m;
    }

    /**
     * floor((dv - b) / m)
     */
    public static long floorSolve(AffineTransform t, long v) {
        // Mirror of ceilSolve: m - 1 is subtracted from a negative numerator so truncation rounds
        // down, e.g. m=2, b=0, d=1, v=-3 gives -4/2 = -2.
        int m = t.multiplier;
        int b = t.offset;
        int d = t.divisor;
        long numer = v * d;
        if (numer >= 0) {
            numer += d - 1;
        }
        numer -= b;
        if (numer < 0) {
            numer -= m - 1;
        }
        return numer / m;
    }

    /**
     * Dispatches a relation between two variables with l the higher-numbered: EQ replaces l with
     * r, NE is not recorded, and orderings become symbolic bounds.
     */
    private Truth propagateVarBound(RelOp op, TransformedConstant l, TransformedConstant r) {
        assert l.constant > r.constant : "r.var = " + r.constant + ", l.var = " + l.constant;
        switch (op) {
            case EQ:
                return assignVar(l, r);
            case NE:
                return Truth.MAYBE;
            default:
                return applyVarBound(op, l, r);
        }
    }

    /**
     * Follows substitutions until reaching a LongValue or a variable with none, folding each hop's
     * transform into the running one with multiply; each substituted variable maps to a
     * lower-numbered one, so the loop ends.
     */
    private RelationOperand resolve(RelationOperand e) {
        if (e instanceof LongValue)
            return e;
        TransformedConstant tc = (TransformedConstant) CompareUtils.notNull(e);
        for (; ; ) {
            RelationOperand substitute = substitutions.get(tc.constant);
            if (substitute == null) {
                return tc;
            }
            if (substitute instanceof LongValue) {
                return substitute;
            }
            TransformedConstant tc2 = (TransformedConstant) substitute;
            AffineTransform newTransform = multiply(tc.transform, tc2.transform);
            tc = new TransformedConstant(tc2.constant, newTransform);
        }
    }

    /**
     * Fixes var to value: resolve will replace it from now on, and each symbolic bound naming var
     * as its bounding variable becomes a constant bound on the variable it limits. Always answers
     * MAYBE.
     */
    private Truth setConstant(int var, LongValue value) {
        assert substitutions.get(var) == null : substitutions.get(var);
        substitutions.put(var, value);
        propagateConstant(lowerKind, var, value);
        propagateConstant(upperKind, var, value);
        return Truth.MAYBE;
    }

    /**
     * depsByKind lists the variables whose symbolic bounds of this kind name var, so each of their
     * transforms can be evaluated at the constant through ceilSolve.
     */
    private void propagateConstant(Direction kind, int var, LongValue value) {
        Set<Integer> uses = depsByKind[kind.ordinal()].get(var);
        if (uses == null)
            return;
        for (Integer use : uses) {
            for (AffineTransform t : symbolicByKind[kind.ordinal()].get(use).get(var)) {
                updateBound(kind, use, ceilSolve(t, value.value));
            }
        }
    }

    /**
     * Replaces l's variable by r's through the transform from product, then moves what was known
     * about l onto r: its constant bounds, the symbolic bounds l has on other variables, and those
     * other variables have on l. Always answers MAYBE.
     */
    private Truth assignVar(TransformedConstant l, TransformedConstant r) {
        assert l.constant > r.constant : "l.var = " + l.constant + ", r.var = " + r.constant;
        assert substitutions.get(l.constant) == null : substitutions.get(l.constant);
        assert substitutions.get(r.constant) == null : substitutions.get(r.constant);
        AffineTransform subst = product(l.transform, r.transform);
        substitutions.put(l.constant, new TransformedConstant(r.constant, subst));
        propagateFrom(lowerKind, l.constant, r.constant, subst);
        propagateFrom(upperKind, l.constant, r.constant, subst);
        propagateDefs(lowerKind, l.constant, r.constant, subst);
        propagateDefs(upperKind, l.constant, r.constant, subst);
        propagateUses(lowerKind, l.constant, r.constant, subst);
        propagateUses(upperKind, l.constant, r.constant, subst);
        return Truth.MAYBE;
    }

    /**
     * Converts var's constant bound into a bound of the same kind on its replacement by evaluating
     * subst at it with ceilSolve.
     */
    private void propagateFrom(Direction kind, int var, int constant, AffineTransform subst) {
        LongValue bound = boundsByKind[kind.ordinal()].get(var);
        if (bound == null)
            return; // No bound
        updateBound(kind, constant, ceilSolve(subst, bound.value));
    }

    /**
     * Re-files each symbolic bound var has against another variable as a bound on constant,
     * composing subst with the old transform.
     */
    private void propagateDefs(Direction kind, int var, int constant, AffineTransform subst) {
        Map<Integer, Set<AffineTransform>> defs = symbolicByKind[kind.ordinal()].get(var);
        if (defs == null)
            return;
        for (Map.Entry<Integer, Set<AffineTransform>> e : defs.entrySet()) {
            int use = e.getKey();
            for (AffineTransform t : e.getValue()) {
                addSymbolicBound(kind, constant, use, compose(subst, t));
            }
        }
    }

    /**
     * Each variable that was bounded by var gets the same bound against constant, its transform
     * chained through subst with multiply.
     */
    private void propagateUses(Direction kind, int var, int constant, AffineTransform subst) {
        Map<Integer, Set<Integer>> deps = depsByKind[kind.ordinal()];
        Set<Integer> uses = deps.get(var);
        if (uses == null)
            return;
        for (Integer use : uses) {
            for (AffineTransform t : symbolicByKind[kind.ordinal()].get(use).get(var)) {
                addSymbolicBound(kind, use, constant, multiply(t, subst));
            }
        }
    }

    /**
     * Normalizes the left transform the way applyBound does, but because the other side is a
     * transformed variable rather than a number, the matching right fields are negated instead.
     */
    private Truth applyVarBound(RelOp op, TransformedConstant l, TransformedConstant r) {
        AffineTransform lt = l.transform;
        AffineTransform rt = r.transform;
        int lm = lt.multiplier;
        int lb = lt.offset;
        int ld = lt.divisor;
        int rm = rt.multiplier;
        int rb = rt.offset;
        int rd = rt.divisor;
        boolean modified = false;
        if (lm < 0) {
            lm = -lm;
            lb = -lb;
            op = op.flip();
            rm = -rm;
            rb = -rb;
            modified = true;
        }
        if (ld < 0) {
            ld = -ld;
            op = op.flip();
            rd = -rd;
            modified = true;
        }
        if (modified) {
            lt = new AffineTransform(lm, lb, ld);
            rt = new AffineTransform(rm, rb, rd);
        }
// (lm*x+lb)/ld op (rm*y+rb)/rd
        switch (op) {
            // LE and GT raise the right side by one with shiftConst, matching the exclusive upper
            // and inclusive lower convention of the constant bounds.
            case LT:
                return addSymbolicBound(upperKind, l.constant, r.constant, compose(lt, rt));
            case LE:
                return addSymbolicBound(upperKind, l.constant, r.constant, compose(lt, shiftConst(rt)));
            case GT:
                return addSymbolicBound(lowerKind, l.constant, r.constant, compose(lt, shiftConst(rt)));
            case GE:
                return addSymbolicBound(lowerKind, l.constant, r.constant, compose(lt, rt));
            default:
                assert false : "op = " + op;
                return Truth.MAYBE;
        }
    }

    /**
     * Adds the divisor to the offset, which raises (m*y+b)/d by exactly one: (3y+1)/2 becomes
     * (3y+3)/2.
     */
    private static AffineTransform shiftConst(AffineTransform t) {
        return new AffineTransform(t.multiplier, t.offset + t.divisor, t.divisor);
    }

    /**
     * Returns the live set for the pair, creating the inner map and set when absent, so even a
     * lookup leaves an empty entry behind.
     */
    private Set<AffineTransform> getOrAddTransformSet(Map<Integer, Map<Integer, Set<AffineTransform>>> bounds, int var, int constant) {
        assert var > constant : "var = " + var + ", defVar = " + constant;
        Map<Integer, Set<AffineTransform>> rhs = bounds.get(var);
        if (rhs == null) {
            rhs = new HashMap<>();
            bounds.put(var, rhs);
            Set<AffineTransform> set = new HashSet<>();
            rhs.put(constant, set);
            return set;
        } else {
            Set<AffineTransform> set = rhs.get(constant);
            if (set == null) {
                set = new HashSet<>();
                rhs.put(constant, set);
            }
            return set;
        }
    }

    /**
     * Same lazy creation for the dependency sets.
     */
    private Set<Integer> getOrAddIntSet(Map<Integer, Set<Integer>> deps, int constant) {
        Set<Integer> set = deps.get(constant);
        if (set == null) {
            set = new HashSet<>();
            deps.put(constant, set);
        }
        return set;
    }

    /**
     * Records that var is bounded by a transform of constant: FALSE if an opposite bound on the
     * same pair rules it out, TRUE if a same-kind bound is already at least as tight, MAYBE once
     * stored. Comparison.check only decides between transforms with equal multiplier and divisor,
     * so each set keeps at most one transform per such pair, which is why a FALSE never follows a
     * removal.
     */
    private Truth addSymbolicBound(Direction kind, int var, int constant, AffineTransform t) {
        Map<Integer, Map<Integer, Set<AffineTransform>>> updating = symbolicByKind[kind.ordinal()];
        Map<Integer, Map<Integer, Set<AffineTransform>>> existing = symbolicByKind[kind.opposite().ordinal()];
        Comparison comparison = kind.comparison;
        assert var > constant : "var = " + var + ", defVar = " + constant;
        // Check whether the new bound contradicts an opposite bound.
        Set<AffineTransform> rhs = getOrAddTransformSet(existing, var, constant);
        // A MAYBE from check is left alone; only a decided FALSE counts as a contradiction.
        for (AffineTransform e : rhs) {
            if (comparison.check(e, t) == Truth.FALSE) {
                return Truth.FALSE;
            }
        }
        // Add bound. Remove existing bounds that new bound subsumes.
        rhs = getOrAddTransformSet(updating, var, constant);
        boolean changed = false;
        // A tighter new transform evicts the ones it beats; removing through the iterator avoids a
        // ConcurrentModificationException.
        for (Iterator<AffineTransform> iterator = rhs.iterator(); iterator.hasNext(); ) {
            AffineTransform e = iterator.next();
            switch (comparison.check(t, e)) {
                case TRUE:
                    changed = true;
                    iterator.remove();
                    break;
                case FALSE:
                    assert !changed;
                    return Truth.TRUE;
                case MAYBE:
                    break;
            }
        }
        rhs.add(t);
        // Registers var under constant so a later setConstant or assignVar on constant can find
        // this bound.
        Set<Integer> deps = getOrAddIntSet(depsByKind[kind.ordinal()], constant);
        deps.add(var);
        return Truth.MAYBE;
    }

    /**
     * compose is substitute under another name; it forms the transform stored for an ordering
     * between two variables.
     */
    private AffineTransform compose(AffineTransform l, AffineTransform r) {
        return substitute(l, r);
    }

    /**
     * Worked through for l=(2,1,1) and r=(3,0,1) as multiplier, offset, divisor: m2=3,
     * b2=0+1*(-2-1+1)=-2, d2=2, giving (3,-2,2).
     */
    private AffineTransform substitute(AffineTransform l, AffineTransform r) {
        int m2 = r.multiplier * l.divisor;
        int b2 = r.offset * l.divisor + r.divisor * (-l.multiplier - l.offset + 1);
        int d2 = r.divisor * l.multiplier;
        return new AffineTransform(m2, b2, d2);
    }

    /**
     * Builds the substitution for an EQ; for l=(2,0,1) and r=(4,2,1) it yields multiplier 4,
     * offset 2, divisor 2.
     */
    private AffineTransform product(AffineTransform l, AffineTransform r) {
// m2 = m*ld
// b2 = d*lb+b*ld
// d2 = d*lm
        int m2 = r.multiplier * l.divisor;
        int b2 = r.offset * l.divisor + l.offset * r.divisor;
        int d2 = r.divisor * l.multiplier;
        return new AffineTransform(m2, b2, d2);
    }

    /**
     * Chains transforms along substitutions: (2,1,1) with (3,0,1) gives multiplier 6, offset 3,
     * divisor 1.
     */
    private AffineTransform multiply(AffineTransform l, AffineTransform r) {
        int m2 = l.multiplier * r.multiplier;
        int b2 = l.offset * r.multiplier + l.divisor * r.offset;
        int d2 = l.divisor * r.divisor;
        return new AffineTransform(m2, b2, d2);
    }

    /**
     * Resolves and orders both sides exactly as evaluate does before handing off to the split
     * helpers.
     */
    public List<Relation> decompose(Relation r) {
        RelationOperand l = resolve(r.lhs);
        RelationOperand rr = resolve(r.rhs);
        RelOp op = r.op;
        if (l instanceof LongValue) {
            if (rr instanceof LongValue) {
                assert false : r;
                return op.holds(((LongValue) l).value, ((LongValue) rr).value) ? Collections.emptyList() : null;
            } else {
                return decomposeBound(op.flip(), (TransformedConstant) rr, (LongValue) l);
            }
        } else if (rr instanceof LongValue) {
            return decomposeBound(op, (TransformedConstant) l, (LongValue) rr);
        } else {
            TransformedConstant lt = (TransformedConstant) CompareUtils.notNull(l);
            TransformedConstant rt = (TransformedConstant) CompareUtils.notNull(rr);
            if (lt.constant == rt.constant) {
                throw new RuntimeException("What to do for the same var?");
            } else if (lt.constant > rt.constant) {
                return decomposeVars(op, lt, rt);
            } else {
                return decomposeVars(op.flip(), rt, lt);
            }
        }
    }

    private List<Relation> decomposeBound(RelOp op, TransformedConstant transformedConstant, LongValue longValue) {
        throw new RuntimeException("I saved the best part for you.");
    }

    private List<Relation> decomposeVars(RelOp op, TransformedConstant l, TransformedConstant r) {
        throw new RuntimeException("Don't you feel lucky?");
    }

    /**
     * Both overloads wrap the target in an IndentingPrintWriter and print through the main dump.
     */
    public void dump(Writer writer, Map<Integer, String> names) {
        dump(new IndentingPrintWriter(writer), names);
    }

    public void dump(PrintStream writer, Map<Integer, String> names) {
        dump(new IndentingPrintWriter(writer), names);
    }

    /**
     * Prints constant upper, constant lower, symbolic upper and symbolic lower bounds under
     * headers, in that order.
     */
    public void dump(IndentingPrintWriter pw, Map<Integer, String> names) {
        pw.println("--- Constant Upper ---");
        dumpBounds(pw, names, upperBounds, upperKind);
        pw.println("--- Constant Lower ---");
        dumpBounds(pw, names, lowerBounds, lowerKind);
        pw.println("--- Symbolic Upper ---");
        dumpSymbolicBounds(pw, names, symbolicUpper, upperKind);
        pw.println("--- Symbolic Lower ---");
        dumpSymbolicBounds(pw, names, symbolicLower, lowerKind);
    }

    /**
     * One line per variable: its name, the kind's symbol, then the bound value, in the map's
     * iteration order.
     */
    public void dumpBounds(PrintWriter pw, Map<Integer, String> names, Map<Integer, LongValue> bounds, Direction kind) {
        for (Map.Entry<Integer, LongValue> e : bounds.entrySet()) {
            pw.println(nameOf(names, e.getKey()) + " " + kind.symbol + " " + e.getValue().value);
        }
    }

    /**
     * Variables missing from names print as their number in braces, e.g. 7 as {7}.
     */
    public String nameOf(Map<Integer, String> names, Integer key) {
        String name = names.get(key);
        if (name == null) {
            name = "{" + key + "}";
        }
        return name;
    }

    /**
     * One line per stored transform: the bounded variable, the symbol, and the transform formatted
     * around the other variable's name.
     */
    public void dumpSymbolicBounds(PrintWriter pw, Map<Integer, String> names, Map<Integer, Map<Integer, Set<AffineTransform>>> bounds, Direction kind) {
        for (Map.Entry<Integer, Map<Integer, Set<AffineTransform>>> e : bounds.entrySet()) {
            String updating = nameOf(names, e.getKey());
            for (Map.Entry<Integer, Set<AffineTransform>> e2 : e.getValue().entrySet()) {
                String other = nameOf(names, e2.getKey());
                for (AffineTransform t : e2.getValue()) {
                    pw.print(updating);
                    pw.print(" ");
                    pw.print(kind.symbol);
                    pw.print(" ");
                    pw.print(t.format(other));
                    pw.println();
                }
            }
        }
    }
}
