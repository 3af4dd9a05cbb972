/*
 * Models the "&" path segment. Resolving a type unwraps it and takes its canonical form. In the
 * ordering, every AmpersandOperator is equal to every other one and ranks above any other object.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public final class AmpersandOperator extends NamedOperator {
    AmpersandOperator() {
        super("&");
    }

    @Override
    public TypeRef resolve(TypeRef type) {
        return ExpressionNames.unwrapType(type).getCanonical();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        if (o instanceof AmpersandOperator) {
            return 0;
        } else {
            return 1;
        }
    }

    public int compareToSegment(PathSegment segment) {
        return compareTo(segment);
    }

    @Override
    public int compareWithObject(Object o) {
        // An argument that is not a PathSegment fails this cast with ClassCastException.
        return compareToSegment((PathSegment) o);
    }
}
