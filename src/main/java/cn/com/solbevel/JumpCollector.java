/*
 * Visits jump statements and, for each whose label resolves, adds it to an insertion-ordered set
 * under the target statement in the shared map, creating the set on first use. Unresolved jumps
 * are skipped without visiting their children.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class JumpCollector extends DefaultNodeVisitor<Void, Void> {
    private final Map targets;
    
    JumpCollector(final Map targets) {
        super();
        this.targets = targets;
    }
    
    @Override
    public Void visit(final LabelNode jmp, final Void v) {
        if (jmp.resolveLabel() == null) {
            return null;
        }
        Set sources = (Set) this.targets.get(jmp.resolveLabel());
        if (sources == null) {
            sources = new LinkedHashSet();
            this.targets.put(jmp.resolveLabel(), sources);
        }
        sources.add(jmp);
        super.visit(jmp, v);
        return null;
    }
}
