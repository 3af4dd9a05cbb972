/*
 * Runs a ValidationResultCollector over one function and returns its matches only when the
 * function has at most one terminal statement; with two or more, an empty Guava list is returned.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

public class ValidationResultRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        ValidationResultCollector p = new ValidationResultCollector(this);
        fun.accept(p, null);
        // only a single return statement is reported
        if (p.getValidations().size() > 1)
            return Lists.newArrayList();
        return p.getResults();
    }

    @Override
    public String getId() {
        return "72916AB5-DDB6-4AED-9F6B-2FAF674A7EEE";
    }
}
