/*
 * Reports the calls that a CollectionToStringVisitor picks out in a function body. It walks the
 * declaration once with a fresh visitor and returns that visitor's match list.
 */
package cn.com.solbevel;

import java.util.List;

public class CollectionToStringRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        CollectionToStringVisitor visitor = new CollectionToStringVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "B70C2F5D-1786-4296-BF0B-C83AB86157C2";
    }
}
