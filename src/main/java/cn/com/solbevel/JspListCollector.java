/*
 * Base for visitors that record findings during a traversal: addGroup appends a new one-element
 * group, and getGroups hands the live list to JspListRule.scan once the visit ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public abstract class JspListCollector extends DefaultNodeVisitor<Object, Object> {

    final JspListRule owner;

    protected JspListCollector(JspListRule owner) {
        this.owner = owner;
    }

    protected List<List<ResolvedType>> groups = new ArrayList<>();

    protected List<List<ResolvedType>> getGroups() {
        return groups;
    }

    protected void addGroup(ResolvedType element) {
        List<ResolvedType> elements = new ArrayList<>();
        elements.add(element);
        groups.add(elements);
    }

}
