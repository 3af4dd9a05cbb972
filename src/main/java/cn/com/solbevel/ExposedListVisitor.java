/*
 * Reports field accesses inside a get_ method whose return type name matches
 * ExposedListRule.TYPE_PATTERN, where the field is a private final List declared on the same type
 * as the getter. A getter with an incoming neighbour named AsReadOnly, or a constructor whose
 * owner is a List type or has no name, is skipped. Each access is checked before its children are
 * visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.com.solbevel.util.TextUtils;

class ExposedListVisitor extends DefaultNodeVisitor<Object, Object>
{
    private List<FieldAccessExpr> results = new ArrayList<FieldAccessExpr>();


    final ExposedListRule owner;
    ExposedListVisitor(ExposedListRule owner)
    {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getResults()
    {
        return results;
    }

    @Override
    public Object visit(FieldAccessExpr fieldAccess, Object context)
    {
        checkGetterExposure(fieldAccess);
        super.accept(fieldAccess, context);
        return null;
    }

    private void checkGetterExposure(FieldAccessExpr accessContext) {
        if(accessContext == null) return;
        // The enclosing function comes from the access's root declaration; its default metadata
        // supplies the name, return type and owner.
        FunDecl fd = accessContext.getRoot();
        if(fd == null) return;
        FunctionDescriptor fm = fd.getDefaultFunMeta();
        if(fm == null) return;
        String name = fm.getName();
        if(TextUtils.isBlank(name) || !name.startsWith("get_")) return;
        // Constructors are excluded even if their name starts with get_.
        if(fm.isConstructor() || name.equals("init^")) return;
        TypeRef ref = fm.getMethodType();
        if(ref == null) return;
        String fullName = ExposedListRule.getTypeName(ref);
        if(!ExposedListRule.TYPE_PATTERN.matcher(fullName).matches()) return;

        FieldMeta field = accessContext.getField();
        // Only a private final List field returned by the getter is reported
        if (!field.hasModifier(Modifier.FINAL, Modifier.PRIVATE))
            return;
        TypeRef fieldType = field.getType();
        if(fieldType == null) return;
        // The field type name must start with the List prefix, so an IEnumerable field is not
        // reported even when the getter returns IEnumerable.
        if(ExposedListRule.getTypeName(fieldType) == null ||
            !ExposedListRule.getTypeName(fieldType).startsWith("System.Collections.Generic.List")) return;
        // If function defined in a different class, not the getter we are looking for
        if (fm.getOwner() != field.getOwner()) return;

        // If AsReadOnly or a List constructor is among the incoming calls, the list is wrapped or copied
        Set<FunctionDescriptor> inNeighbors = fm.getInNeighbors();
        // One matching neighbour is enough to skip the access; an empty neighbour set leaves it
        // reported.
        for (FunctionDescriptor in : inNeighbors) {
            String ownerTypeName = ExposedListRule.getClassName(in.getOwner());
            if( (ownerTypeName == null || ownerTypeName.startsWith("System.Collections.Generic.List"))
                && ("AsReadOnly".equals( in.getName()) || in.isConstructor() || "init^".equals( in.getName()))) {
                return;
            }
        }
        results.add(accessContext);
    }
}
