/*
 * Runs a WebMethodVisitor over the given function declaration and returns the parameters it
 * collected from methods marked with WebMethodAttribute.
 */
package cn.com.solbevel;

import java.util.List;

public class WebMethodRule extends TypeMatcherBase {

    @Override
    public List<VariableDeclaration> findTypes(FunDecl funDecl) {
        WebMethodVisitor visitor = new WebMethodVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        return "95C9F2C9-80BF-4FF9-8E70-728AE138152F";
    }

}
