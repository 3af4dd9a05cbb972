/*
 * Rule whose collectMatches runs a fresh ControllerBaseBindCollector over one function and returns
 * the declarations it gathered.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class ControllerBaseBindRule extends SecurityRule {
    /**
     * The optional group accepts both the Objects and the Entity.Core.Objects forms of the
     * EntityObject name.
     */
    static final Pattern entityPattern = Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.EntityObject");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        ControllerBaseBindCollector p = new ControllerBaseBindCollector(this);
        Fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "842BF8C1-7CFD-4A56-8891-4A5B8FB7F2C5";
    }
}
