package cn.com.solbevel;

/**
 * Utility for matching against data flow ops.
 * 
 */
public class OpMatchUtil {
    /**
     * Validates the given string matcher against the given operation.
     * 
     * @param m The matcher to use to validate the op.
     * @param op The op to validate.
     * @return Whether the given string matcher validates against the given operation;
     *         <code>true</code> if there is no op.
     */
    public static boolean matchesOp(StringMatcher m, ScopedName op) {
        // A null op always matches, whatever the matcher.
        if (op != null) {
            if (!matchesName(m, op.getName())) {
                // the name may still match through the std namespace
                if (op.getNamespace().hasStdNamespace()
                    && ("std".equals(op.getName()) && matchesName(m, "")
                        || op.isAnonymous() && matchesName(m, "std"))) {
                    return true;
                }
                // with no spec, an op in a namespace or struct matches
                else if (m == null && (op.getNamespace().isNamespace()
                                       || op.getNamespace().isStruct())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else
            return true;
    }

    /**
     * Validates the given string matcher against the given name.
     * 
     * @param m The matcher to use to validate the name.
     * @param name The name to validate.
     * @return Whether the given string matcher validates against the given name.
     */
    private static boolean matchesName(StringMatcher m, String name) {
        // A null matcher accepts only the empty name.
        if (m != null) {
            return m.matches(name);
        }
        return name.isEmpty();
    }
}
