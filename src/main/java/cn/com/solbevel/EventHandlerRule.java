/*
 * Runs an EventHandlerVisitor over the given function declaration and returns the event-argument
 * parameters it collected.
 */
package cn.com.solbevel;

import java.util.List;

public class EventHandlerRule extends TypeMatcherBase {

    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        EventHandlerVisitor visitor = new EventHandlerVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        return "8D4C9DBF-4DB4-459C-A52E-5A71AA4FAB2C";
    }
}
