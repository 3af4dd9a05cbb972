/*
 * Tests a Language node against three matchers for argument name, op and type full name. The
 * argument check runs first and can reject on its own. Op and name are then matched on the node
 * itself and, when deep search is asked for, on each ancestor of its type, with op and name both
 * taken from the same ancestor.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Matches an op, a name and an argument.
 * 
 */
public class MatchTriple implements Serializable {
    private StringMatcher opMatcher;

    private StringMatcher nameMatcher;

    private StringMatcher argMatcher;

    public MatchTriple(StringMatcher opMatcher, StringMatcher nameMatcher,
                       StringMatcher argMatcher) {
        this.opMatcher = opMatcher;
        this.nameMatcher = nameMatcher;
        this.argMatcher = argMatcher;
    }

    @Override
    public String toString() {
        return "(" + opMatcher + ", " + nameMatcher + ", " + argMatcher + ")";
    }

    public boolean matches(Language node) {
        return matches(node, false);
    }

    public boolean matches(Language node, boolean deepSearch) {
        // check arg
        if (argMatcher instanceof MatchAllMatcher) {
            // no check
        } else if (!argMatcher.matches(node.getArgName())) {
            return false;
        }

        // The node's own op wins; the type's kind is used only when the node has no op, and a null
        // op passes OpMatchUtil.matchesOp.
        ScopedName op = null;
        // With no type the name stays empty, which a null nameMatcher accepts.
        String name = "";
        if (node.getOp() != null) {
            op = node.getOp();
        } else if (node.getTypeMeta() != null) {
            op = node.getTypeMeta().getKind();
        }

        if (node.getTypeMeta() != null) {
            name = node.getTypeMeta().getFullName();
        }

        if (OpMatchUtil.matchesOp(opMatcher, op) && matchesName(nameMatcher, name)) {
            return true;
        } else if (deepSearch && node.getTypeMeta() != null) {
            // Each ancestor supplies both op and name, so the node's own op plays no part in this
            // loop.
            Iterator anc = node.getTypeMeta().getAncestors().iterator();
            while (anc.hasNext()) {
                TypeMeta n = (TypeMeta) anc.next();
                op = n.getKind();
                name = n.getFullName();
                if (OpMatchUtil.matchesOp(opMatcher, op)
                    && matchesName(nameMatcher, name)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * A null matcher matches only the empty name, as for a node without a type.
     */
    private static boolean matchesName(StringMatcher m, String name) {
        if (m != null) {
            return m.matches(name);
        }
        return name.isEmpty();
    }
}
