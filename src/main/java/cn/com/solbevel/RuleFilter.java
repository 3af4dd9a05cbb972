/*
 * Removes from the given issue set, in place, every issue whose declaration description is exactly
 * internal_rule, so the caller's set must be modifiable; getName reports the filter as
 * internalCategory.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Set;

public class RuleFilter implements IssueFilter {
    @Override
    public void filter(Set<IdentifiedSymbol> set, AnalysisEngine services) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException.
        Set<IdentifiedSymbol> internalRules = new HashSet<>();
        for (IdentifiedSymbol issue : set) {
            // Calling equals on the literal means a null description simply does not match.
            if ("internal_rule".equals(issue.getDeclaration().getDescription())) {
                internalRules.add(issue);
            }
        }
        set.removeAll(internalRules);
    }

    @Override
    public String getName() {
        return "internalCategory";
    }
}
