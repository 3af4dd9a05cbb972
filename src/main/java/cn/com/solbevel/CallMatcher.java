package cn.com.solbevel;

import java.util.Iterator;

/**
 * Matches the name and scope name of a type or one of its ancestors.
 * 
 */
public class CallMatcher {

    private StringMatcher callNameMatcher;

    private StringMatcher scopeMatcher;

    /**
     * Creates a new instance of CallMatcher.
     * 
     * @param scopeMatcher the matcher for the scope name, may be null
     * @param callNameMatcher the matcher for the full name
     */
    public CallMatcher(StringMatcher scopeMatcher, StringMatcher callNameMatcher) {
        // scopeMatcher may be null, meaning any scope. callNameMatcher is used without a null
        // check, so it must be non-null.
        this.callNameMatcher = callNameMatcher;
        this.scopeMatcher = scopeMatcher;
    }

    /**
     * Checks if the specified instruction or one of its ancestors matches.
     * 
     * @param ins The instruction to check.
     * @return Returns the matching result.
     */
    public boolean matches(TypeMeta ins) {
        // The type itself is tried first, then each ancestor in iteration order. The first hit
        // returns true.
        if (matchesOperation(ins)) {
            return true;
        }
        Iterator ancestors = ins.getAncestors().iterator();
        while (ancestors.hasNext()) {
            if (matchesOperation((TypeMeta) ancestors.next()))
                return true;
        }
        return false;
    }

    private boolean matchesOperation(TypeMeta ins) {
        // The scope is compared with the name of the type's namespace, not with the type's own name.
        if (scopeMatcher != null && !scopeMatcher.matches(ins.getNamespace().getName()))
            return false;
        if (!callNameMatcher.matches(ins.getFullName()))
            return false;

        return true;
    }
}
