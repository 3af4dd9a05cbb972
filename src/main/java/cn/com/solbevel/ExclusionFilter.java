/*
 * Removes locale-dependent comparison findings from an issue set in place, matching by rule id
 * first and by rule description second. A single pass sorts the issues into two groups, and
 * removal happens after the loop, so the set is not changed while it is being iterated.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Set;

public class ExclusionFilter implements IssueFilter {
    private String LOCALE_RULE_ID = "752F19D6-F3B7-4D9F-9278-317E5EA0065C";
    /**
     * Compared against RuleDescriptor.getDescription, not against the id.
     */
    private String LOCALE_RULE_NAME = "portability_flaw_locale_dependent_comparison";

    @Override
    public void filter(Set<IdentifiedSymbol> set, AnalysisEngine services) {
        // Issues with the rule id are always dropped. Issues matched only by rule name are dropped
        // only when at least one id match was present.
        Set<IdentifiedSymbol> localeRules = new HashSet<>(), nameRules = new HashSet<>();
        boolean isLocaleRuleTriggered = false;
        for (IdentifiedSymbol issue : set) {
            RuleDescriptor rule = issue.getDeclaration();
            String ruleId = rule.getId();
            String ruleName = rule.getDescription();
            // An id match takes precedence, so an issue that matches both the id and the name
            // lands only in localeRules.
            if (LOCALE_RULE_ID.equals(ruleId)) {
                isLocaleRuleTriggered = true;
                localeRules.add(issue);
            } else if (LOCALE_RULE_NAME.equals(ruleName)) {
                nameRules.add(issue);
            }
        }
        // Example: for issues A (id match), B (name match) and C (neither), only C remains; if the
        // set holds only B and C, both stay.
        set.removeAll(localeRules);
        if (isLocaleRuleTriggered) {
            set.removeAll(nameRules);
        }
    }

    @Override
    public String getName() {
        return "localeDependentComparison";
    }
}
