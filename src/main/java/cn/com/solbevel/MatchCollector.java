package cn.com.solbevel;

import java.util.Set;

/**
 * Collects into matches every call whose callee matches pattern.
 */
class MatchCollector extends DefaultNodeVisitor<Void, Void> {

    private final String pattern;
    private final Set matches;

    MatchCollector(String pattern, Set matches) {
        this.pattern = pattern;
        this.matches = matches;
    }


    @Override
    public Void visit(FunctionCall call, Void data) {
        // Any exception from matching just skips that call. Returning through super means calls
        // nested in arguments are examined too.
        try {
            if (ExpressionNames.matchCallable(call, pattern) != null)
                matches.add(call);
        } catch(Exception e) {}
        return super.visit(call, data);
    }


}
