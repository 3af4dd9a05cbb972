/*
 * Applies the PropertyUtils getter scope to the rule with the given id, labelled with the state's
 * include list; a missing rule or one that is not an OutsOnlyNode only logs an error.
 */
package cn.com.solbevel;

import java.util.List;

class SecondaryArgsHandler implements Callback {

    final RuleRegistrar registrar;

    SecondaryArgsHandler(RuleRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void apply(VisitTarget state, RuleRepository rs, String ruleId) {

        LoadedRule rule = rs.getRuleById(ruleId);

        if (rule instanceof OutsOnlyNode) {

            OutsOnlyNode specificRule = (OutsOnlyNode)rule;

            List<String> classNames = state.getIncludes();
            registrar.applyPropertyRule(specificRule, classNames);
        } else {
            LoggerHolder.getLogger().error("Can not get Rule: " + ruleId);
        }
    }
}
