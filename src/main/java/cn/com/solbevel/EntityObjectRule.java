/*
 * Rule whose collectMatches runs a fresh EntityObjectCollector over one function and returns the
 * declarations it gathered.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class EntityObjectRule extends SecurityRule {
    /**
     * The optional group accepts both the Objects and the Entity.Core.Objects forms of the
     * EntityObject name.
     */
    static final Pattern entityPattern = Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.EntityObject");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        EntityObjectCollector p = new EntityObjectCollector(this);
        Fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "0BEFC059-5A4C-4E2B-871B-7816B0FB2F8B";
    }
}
