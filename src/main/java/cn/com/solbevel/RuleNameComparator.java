/*
 * Orders LoadedRule objects by id, falling back to identity hash codes when ids are equal.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Comparator;

final class RuleNameComparator implements Serializable, Comparator {
    @Override // java.util.Comparator
    public int compare(Object obj1, Object obj2) {
        return compareRules((LoadedRule) obj1, (LoadedRule) obj2);
    }

    public int compareRules(LoadedRule r1, LoadedRule r2) {
        int result = r1.getId().compareTo(r2.getId());
        if (result == 0) {
            // With equal ids, the identity-hash difference usually keeps two distinct rule objects
            // from comparing as equal.
            result = System.identityHashCode(r1) - System.identityHashCode(r2);
        }
        return result;
    }
}
