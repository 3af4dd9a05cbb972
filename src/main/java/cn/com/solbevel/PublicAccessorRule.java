package cn.com.solbevel;

public class PublicAccessorRule extends SecurityRule {
    @Override
    public boolean matchesNode(FieldMeta fm) {
        TypeMeta tm = fm.getOwner();
        if(tm != null && !tm.isMarkedOrNot())
            return false;

        // Type public means all public fields
        // If type is public, can still have internal or private fields
        if(tm != null && !tm.hasModifiers(Modifier.PUBLIC))
            return false;

        // If field explicitly not public, with no modifiers attached they default to internal/private
        if (!fm.hasModifier(Modifier.PUBLIC))
            return false;

        if(fm.hasModifier(Modifier.FINAL) || fm.isStatic())
            return false;

        if(tm == null)
            return false;

        FluentList<FunctionDescriptor> methods = tm.getAllMethods();
        for(FunctionDescriptor fd : methods) {
            // A getter or setter of the field that never accesses it leaves the field itself exposed
            String fm_name = fm.getMemberName();
            String fd_name = fd.getName();
            if(("get_" + fm_name).equals(fd_name) || ("set_" + fm_name).equals(fd_name)) {
                // A fresh visitor is used for each accessor, so results from one accessor
                // do not carry over to the next.
                AccessorFieldVisitor visitor = new AccessorFieldVisitor(this);
                fd.getDeclaration().accept(visitor, fm);
                if(visitor.getResults().isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String getId() {
        return "A6E1DBA9-670D-4CB7-B9D7-984870F7082B";
    }
}
