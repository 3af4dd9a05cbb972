/*
 * Makes a single pass that builds a key per issue and marks every issue whose key was already
 * seen, then removes the marked issues from the given set in place.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops an issue that repeats another: the same rule category at the same location, as the report
 * writes them (file, start and end line and column). The first issue met is kept. Issues without a
 * rule or a location are left to the other filters.
 */
public class DuplicateFilter implements IssueFilter {
    @Override
    public void filter(Set<IdentifiedSymbol> set, AnalysisEngine services) {
        // The Arrays.asList keys compare element by element, so two keys match only when all six
        // parts are equal.
        Set<List<Object>> seen = new HashSet<>();
        Set<IdentifiedSymbol> duplicates = new HashSet<>();
        // Which of two duplicates survives depends on the set's iteration order.
        for (IdentifiedSymbol issue : set) {
            RuleDescriptor rule = issue.getDeclaration();
            AbstractSourceLocation loc = issue.getSourceFile();
            if (rule == null || loc == null) {
                continue;
            }
            List<Object> key = Arrays.asList(rule.getDescription(), loc.getFile(), loc.getLine(), loc.getColumn(), loc.getEndLine(), loc.getEndColumn());
            if (!seen.add(key)) {
                duplicates.add(issue);
            }
        }
        // Removal happens after the loop because changing a standard JDK set while iterating over
        // it throws ConcurrentModificationException.
        set.removeAll(duplicates);
    }

    @Override
    public String getName() {
        return "duplicate";
    }
}
