/*
 * Visits every call in a declaration and records those whose first argument constant is named
 * X-XSS-Protection and whose second argument is a string constant other than an accepted
 * block-mode or plain-1 value. The accepted forms are the two patterns held by XssBlockModeFinder.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class XssBlockModeCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> matches = new ArrayList<>();
    final XssBlockModeFinder owner;

    public XssBlockModeCollector(XssBlockModeFinder finder) {
        owner = finder;
    }

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        collectXssBlockMode(call);
        super.accept(call, arg);
        return null;
    }

    private void collectXssBlockMode(FunctionCall call) {
        // There is no call-name filter, so any call with at least two argument values is tested,
        // whatever its name.
        List list = owner.getArgValues(call);
        if (list.isEmpty()) return;
        if (list.size() < 2) return;
        // A non-constant header name or value (getTypeSet returns null) ends the check without a
        // match.
        ConstValue typeValue = ((ResolvedType) list.get(0)).getTypeSet();
        if (typeValue == null) return;
        if (!typeValue.isNamed("X-XSS-Protection")) return;
        typeValue =
                ((ResolvedType) list.get(1)).getTypeSet();
        if (typeValue == null) return;
        // Only string constants are judged. A non-string constant value is neither accepted nor
        // recorded.
        if (typeValue instanceof StringConst) {
            String s = ((StringConst) typeValue).getValue();
            // Traced: "1; mode=block" matches blockModePattern and is accepted. "0" matches
            // neither pattern, so the call is recorded.
            if (XssBlockModeFinder.blockModePattern.matcher(s).matches()
                    || XssBlockModeFinder.onePattern.matcher(s).matches())
                return;
            matches.add(call);
        }
    }
}
