/*
 * Records every call that references the member get_RoamingFolder, in visiting order, then
 * continues into that call's children.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class RoamingFolderCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<>();
    final RoamingFolderRule owner;

    public RoamingFolderCollector(RoamingFolderRule Owner) {
        super();
        this.owner = Owner;
    }

    public List<FunctionCall> getResults() {
        return this.results;
    }

    @Override
    public Object visit(FunctionCall Exp, Object Data) {
        // A null call returns null at once, without visiting anything.
        if (Exp == null)
            return Exp;
        String memberName = Exp.getReferencedName();
        // The match is exact and case-sensitive; any other member name is passed over.
        if (memberName.equals("get_RoamingFolder")) {
            this.results.add(Exp);
        }
        super.accept(Exp, Data);

        return null;
    }
}
