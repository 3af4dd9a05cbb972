/*
 * Runs an ApiControllerVisitor over the given function declaration and returns the parameters it
 * collected from public methods on ApiController types.
 */
package cn.com.solbevel;

import java.util.List;

public class ApiControllerRule extends TypeMatcherBase {

    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        ApiControllerVisitor visitor = new ApiControllerVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        return "BA761786-FD8A-4176-970F-74476AB4C204";
    }
}
