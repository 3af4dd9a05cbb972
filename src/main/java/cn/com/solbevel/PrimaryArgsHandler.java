/*
 * Applies the PropertyUtils getter scope to the rule with the given id, labelled with the state's
 * exclude list; a missing rule or one that is not an OutsOnlyNode only logs an error.
 */
package cn.com.solbevel;

import java.util.List;

class PrimaryArgsHandler implements Callback {

    final RuleRegistrar registrar;

    PrimaryArgsHandler(RuleRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void apply(VisitTarget state, RuleRepository rs, String ruleId) {

        LoadedRule rule = rs.getRuleById(ruleId);

        if (rule instanceof OutsOnlyNode) {

            OutsOnlyNode specificRule = (OutsOnlyNode)rule;

            List<String> classNames = state.getExcludes();
            registrar.applyPropertyRule(specificRule, classNames);
        } else {
            LoggerHolder.getLogger().error("Can not get Rule: " + ruleId);
        }
    }

}
