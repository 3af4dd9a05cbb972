/*
 * Static helper that runs a RegexNodeCollector over a declaration and returns the string literals
 * whose whole text matches the given regular expression.
 */
package cn.com.solbevel;

import java.util.List;

public class NodeFinder {
    public static List<? extends ProgramNode> findNodesByName(FunDecl declaration, String pattern) {
        RegexNodeCollector collector = new RegexNodeCollector(pattern);
        declaration.accept(collector, null);
        return collector.getMatches();
    }
}
