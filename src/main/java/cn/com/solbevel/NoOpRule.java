/*
 * Matches nothing: findTypes returns a new empty list for any declaration, so this id contributes
 * no results.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class NoOpRule extends TypeMatcherBase {
    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        List<VariableDeclaration> found = new ArrayList<>();
        return found;
    }

    @Override
    public String getId() {
        return "9748A9C9-739F-4161-9D38-E461B876F9F6";
    }
}
