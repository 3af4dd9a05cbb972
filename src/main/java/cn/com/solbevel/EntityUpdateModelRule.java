/*
 * Defines a security rule that, for each function, runs an UpdateModelCollector over the
 * function's tree and returns whatever the collector gathered. The rule is identified by a fixed
 * id string.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class EntityUpdateModelRule extends SecurityRule {
    /**
     * This matches both System.Data.Objects.DataClasses.EntityObject and
     * System.Data.Entity.Core.Objects.DataClasses.EntityObject.
     */
    static final Pattern entityPattern = Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.EntityObject");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        // A new collector is built on every call, so each result list holds the matches of one
        // function only.
        UpdateModelCollector p = new UpdateModelCollector(this);
        Fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "C5B202DF-2F0E-4A04-A383-FA87B2319581";
    }
}
