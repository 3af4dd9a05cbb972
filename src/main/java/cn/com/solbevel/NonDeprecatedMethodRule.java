/*
 * Returns an empty list without visiting when the function's invocation class is marked
 * java.lang.Deprecated, is inside a deprecated owner or has a deprecated parent. Otherwise it runs
 * a DeprecatedParamVisitor and returns what it finds. A null invocation class never causes the
 * skip.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

public class NonDeprecatedMethodRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        DeprecatedParamVisitor visitor = new DeprecatedParamVisitor(this);

        // skip functions declared in deprecated types
        TypeMeta owner = getInvocationClass(src);
        if (owner != null
                && (hasAnnotation(owner, "java.lang.Deprecated")
                    || isInDeprecatedOwner(owner)
                    || hasDeprecatedParent(owner))) {
            return Collections.emptyList();
        }

        src.accept(visitor, null);
        return visitor.getFound();
    }

    @Override
    public String getId() {
        return "1B15DB93-752F-4771-8250-DC78BE9FF198";
    }

}
