/*
 * Registers two GUID-keyed callbacks that point an OutsOnlyNode rule at commons-beanutils
 * PropertyUtils getters, with a check labelled by class names. The handlers receive this registrar
 * and call back into applyPropertyRule.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;

public class RuleRegistrar {

    /**
     * The caller's map itself, so registerHandlers adds entries to it.
     */
    private Map<String, Callback> handlers;

    public RuleRegistrar(Map<String, Callback> handlers) {
        this.handlers = handlers;
    }

    public void registerHandlers() {

        // The first GUID gets the exclude-list handler, the second the include-list handler.
        this.handlers.put("A8A4AA69-859C-436D-BA32-054AABB9FAE5", new PrimaryArgsHandler(this));
        this.handlers.put("2D65078E-CA7B-4789-A1F7-AB95633AEE69", new SecondaryArgsHandler(this));

    }


    final void applyPropertyRule(OutsOnlyNode rule, List<String> classNames) {

        StringBuilder builder = new StringBuilder();

        // Joins names with |, e.g. [A, B, C] gives A|B|C; an empty list leaves the rule untouched.
        for (String className : classNames) {
            if (builder.length() != 0) {
                builder.append("|").append(className);
            } else {
                builder.append(className);
            }
        }

        if (builder.length() == 0) {
            return;
        }

        ContextFilter filter = rule.getScope();

        // Scopes other than MethodFilter keep their patterns but still get the new check.
        if (filter instanceof MethodFilter) {
            MethodFilter mf = (MethodFilter) filter;
            mf.setPackagePattern(RulePatterns.compileFromString("org.apache.commons.beanutils", false));
            mf.setClassPattern(RulePatterns.compileRegexFromString("PropertyUtils", false));
            mf.setNamePattern(RulePatterns.compileFromString("getProperty|getIndexedProperty|getMappedProperty|getNestedProperty|getSimpleProperty", true));
        }

        ScanOptions options = new ScanOptions();
        options.setStrict(true);
        options.setLabel(builder.toString());

        RegexFilter stringFilter = new RegexFilter("1", options);
        rule.setCheck(stringFilter);
    }

}
