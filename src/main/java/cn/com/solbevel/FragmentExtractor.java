/*
 * Builds the combined string fragments of a resolved type by asking its root's type info to
 * compute them.
 */
package cn.com.solbevel;

public class FragmentExtractor {
    public static StringFragments fragmentsOf(ResolvedType rt) {
        return StringFragments.combine(rt.getRoot().getTypeInfo().computeFragments(rt));
    }
}
