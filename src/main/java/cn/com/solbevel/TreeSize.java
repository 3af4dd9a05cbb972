package cn.com.solbevel;

/**
 * A utility class for counting node instances in a tree.
 */
public class TreeSize {
    /**
     * Visits the tree with the counting visitor and returns the collected count.
     */
    public static int size(ProgramNode n) {
        // Each call gets a fresh TreeSizeCounter, so counts from separate calls never mix, even though
        // the visitor is shared.
        TreeSizeCounter c = new TreeSizeCounter();
        n.accept(counter, c);
        return c.getCount();
    }

    private static final TreeHasher counter =
        new TreeHasher();
}
