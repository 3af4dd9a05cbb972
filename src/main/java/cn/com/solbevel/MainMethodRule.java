/*
 * Returns the first parameter of a function named exactly Main. Only the given declaration is
 * checked; no visitor walks nested declarations.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainMethodRule extends TypeMatcherBase {

    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        List<VariableDeclaration> found = new ArrayList<>();

        String name = funDecl.getName();
        // A null or empty name returns the empty list before the name comparison.
        if (StringUtils.isEmpty(name)) {
            return found;
        }

        if (!"Main".equals(name)) {
            return found;
        }

        FunctionDescriptor method = funDecl.resolveFunMeta();
        if (method == null) {
            return found;
        }

        List<VariableDeclaration> params = getParameters(method);
        if (params.isEmpty()) {
            return found;
        }

        // Only the first parameter is returned, whatever its type; a parameterless Main yields an
        // empty list.
        VariableDeclaration first = params.get(0);
        found.add(first);
        return found;
    }

    @Override
    public String getId() {
        return "D261179F-C6C2-40AA-B19C-33587510D988";
    }
}
