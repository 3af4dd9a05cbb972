/*
 * Visitor that gathers string literals whose whole text matches a regular expression. It skips
 * generated blocks and TripleNodes marked as generated toString bodies. NodeFinder creates one per
 * search.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class RegexNodeCollector extends DefaultNodeVisitor<Object,Object> {
    private final String pattern;
    private List<ProgramNode> matches = new ArrayList<>();

    public RegexNodeCollector(String pattern) {
        this.pattern = pattern;
    }

    List<ProgramNode> getMatches() {
        return matches;
    }

    @Override
    public Object visit(Block block, Object arg) {
        // Generated blocks are not entered at all, so literals inside them are never matched.
        if (!block.isGenerated()) {
            return super.visit(block, arg);
        }
        return null;
    }

    @Override
    public Object visit(TripleNode node, Object arg) {
        if (!node.isGeneratedToString()) {
            return super.visit(node, arg);
        }
        return null;
    }

    @Override
    public Object visit(LiteralExpression literal, Object arg) {
        if (literal instanceof StringLiteral) {
            String s = literal.getText();
            // String.matches needs the whole text to match and compiles the pattern on each call.
            // A null text is skipped.
            if (s != null && s.matches(pattern)) {
                matches.add(literal);
            }
        }
        return null;
    }
}
