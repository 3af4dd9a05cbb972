/*
 * Walks a syntax tree and collects variable declarations whose type is System.String or char and
 * whose display name contains password in any case. Results build up in one list across every
 * visit, so one visitor serves one traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordVariableVisitor extends DefaultNodeVisitor<Object, Object> {
    final PasswordVariableRule owner;
    /**
     * The (?i) flag with .* on both sides accepts any name containing "password" in any case, e.g.
     * "UserPassword" or "PASSWORD2".
     */
    private final Pattern passwordPattern = Pattern.compile("(?i).*password.*");
    /**
     * Grows in visit order; getResults hands out this same list, not a copy.
     */
    private List<VariableDeclaration> results = new ArrayList<VariableDeclaration>();


    public PasswordVariableVisitor(PasswordVariableRule owner) {
        this.owner = owner;
    }

    public List<VariableDeclaration> getResults() {
        return results;
    }

    /**
     * A field qualifies only if its type's full name is exactly "System.String" or "char". A
     * missing type, type meta or name rejects it.
     */
    public boolean isPasswordField(VariableDeclaration e) {
        if(e == null) return false;
        // The display name, not the member name, is the one tested against the pattern.
        String fieldName = e.getDisplayName();
        TypeRef typeRef = e.getType();
        if(typeRef == null) return false;
        TypeMeta type = typeRef.getTypeMeta();
        if(type == null) return false;
        String typeName = type.getFullName();
        if(typeName == null) return false;
        if (!typeName.equals("System.String") &&
            !typeName.equals("char") ) return false;
        // Match regex for name match
        if (!passwordPattern.matcher(fieldName).matches()) return false;
        return true;
    }

    @Override
    public Object visit(VariableDeclaration element, Object context) {
        if (isPasswordField(element)) {
            results.add(element);
        }
        // Children are visited whether or not this element matched.
        super.accept(element, context);
        return null;
    }
}
