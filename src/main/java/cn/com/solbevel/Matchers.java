package cn.com.solbevel;

/**
 * A set of utility methods for matching source code trees.
 */
public class Matchers {
    /**
     * Determines whether two trees have an identical structure, identical constants,
     * and representations of the same source code constructs.
     * @param tree1 the tree to match.
     * @param tree2 the tree to match.
     * @return {@code true} if the two trees match, {@code false} otherwise.
     */
    public static boolean matches(ProgramNode tree1, ProgramNode tree2) {
        // The visitor must give a non-null answer for tree1's node kind, because the result is
        // unboxed on return.
        Boolean b = tree1.accept(matcher, tree2);
        assert b != null;
        return b;
    }

    /**
     * Determines whether the first tree contains any subtree that is structurally
     * identical, has identical constants, and represents the same source code
     * constructs as the second tree.
     * @param tree the tree to traverse in search for a similar subtree.
     * @param subtree the subtree to match.
     * @return {@code true} if the first tree contains a subtree that matches the
     * second tree, {@code false} otherwise.
     */
    public static boolean containsMatch(ProgramNode tree, ProgramNode subtree) {
        return searchMatch(tree, subtree);
    }

    private static boolean searchMatch(ProgramNode o1, ProgramNode o2) {
        // An VariableDeclaration on the searched side is treated as the same kind as a VarNode pattern, so a
        // declaration can match a variable that refers to it. Other kinds must have the exact same
        // class.
        if (!(o1 instanceof VariableDeclaration ? VarNode.class : o1.getClass()).equals(
                o2 instanceof VarNode ? VarNode.class : o2.getClass())) {
            // Different node kinds: skip the visitor and only search the children.
        } else if (o1.accept(matcher, o2)) {
            return true;
        }
        // The search is depth-first and pre-order, and it stops at the first match. Recursion
        // depth equals tree depth.
        for (int i = 0; i < o1.getChildCount(); i++) {
            if (searchMatch(o1.getChild(i), o2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The visitor keeps no fields, so one shared instance serves every call.
     */
    private static final EqualityVisitor matcher = new EqualityVisitor();
}
