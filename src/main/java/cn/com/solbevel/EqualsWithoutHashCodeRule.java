/*
 * Reports functions that define one half of the Equals/GetHashCode pair without the other.
 * collectMatches runs an EqualsWithoutHashCodeVisitor over the source. That visitor calls
 * hasInvalidEquality for each function declaration it meets.
 */
package cn.com.solbevel;

import java.util.List;

public class EqualsWithoutHashCodeRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        EqualsWithoutHashCodeVisitor visitor = new EqualsWithoutHashCodeVisitor(this);
        src.accept(visitor, null);
        return visitor.getResults();
    }

    /**
     * Searches owner.getAllMethods() for the other half of the pair. It yields false for a method
     * with no owner, and for any method that is neither a public parameterless GetHashCode nor a
     * public one-parameter Equals.
     */
    public boolean hasInvalidEquality(FunctionDescriptor method) {
        TypeMeta owner = method.getOwner();
        if (owner == null) {
            return false;
        }

        FluentList<FunctionDescriptor> allMembers = owner.getAllMethods();

        // reports instance method GetHashCode() iff GetHashCode() exists but Equals(Object) does not
        if (method.getName().equals("GetHashCode") && method.isPublic() && this.getParameters(method).size() == 0) {
            for (FunctionDescriptor peer : allMembers) {
                if (peer.getName().equals("Equals") && peer.isPublic() && this.getParameters(peer).size() == 1) {
                    // A peer whose parameter type is unresolved is skipped. So a GetHashCode is
                    // still reported when the only Equals beside it has an unknown parameter type.
                    if (this.getParameters(peer).get(0).getType().getTypeMeta() == null) {
                        continue;
                    } else if ("System.Object".equals(this.getParameters(peer).get(0).getType().getTypeMeta()
                            .getDisplayName())) {
                        return false;
                    }
                }
            }
            return true;
        }

        // reports instance method Equals(Object) iff Equals(Object) exists but GetHashCode() does not
        if (method.getName().equals("Equals") && method.isPublic() && this.getParameters(method).size() == 1) {
            // An unresolved parameter type is not reported. An Equals whose parameter has a
            // resolved type other than System.Object, such as Equals(Foo), also falls through to
            // false.
            if (this.getParameters(method).get(0).getType().getTypeMeta() == null) {
                return false;
            }
            if ("System.Object".equals(this.getParameters(method).get(0).getType().getTypeMeta()
                    .getDisplayName())) {
                // Any public parameterless GetHashCode found in getAllMethods completes the pair.
                for (FunctionDescriptor peer : allMembers) {
                    if ("GetHashCode".equals(peer.getName()) && peer.isPublic() && this.getParameters(peer).size() == 0) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public String getId() {
        return "5F8B35A8-ED04-45BA-B286-D785469BA88E";
    }

}
