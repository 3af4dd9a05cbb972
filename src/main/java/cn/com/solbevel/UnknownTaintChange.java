/*
 * A taint change that passes null as the first and the last two superclass constructor arguments
 * and describes itself as "Taint change". Hashing and equality defer to the superclass, and
 * equality also requires the other object to be an UnknownTaintChange.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class UnknownTaintChange extends TaintChangeBase {
    public UnknownTaintChange(FunctionDescriptor declaringClass, AbstractSourceLocation diff, Diff nodeId) {
        super(null, declaringClass, diff, nodeId, null, null);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(@NotNull Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UnknownTaintChange)) {
            return false;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public String describe() {
        return "Taint change";
    }
}
