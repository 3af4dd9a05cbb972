/*
 * One rule entry read from an XML element: optional Tips text (its label), a Check, an Ins
 * instruction argument and a master flag, plus the rule set it belongs to. Entries order by rule
 * set, then instruction, tips, master flag and check, and count as active only when tips were
 * read.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

import cn.com.solbevel.util.CompareUtils;

public class RuleEntry implements Labeled, Comparable {
    private RuleSet ruleSet;
    protected Argument instruction;
    protected Check check;
    protected boolean master;
    private String tips;

    /**
     * Each child element is optional, and a missing one leaves its field null. A blank master
     * attribute leaves master false, and any value other than "true" (case ignored) also gives
     * false.
     */
    protected RuleEntry(Element element, RuleSet ruleSet) {
        this.ruleSet = ruleSet;
        Element tips = XmlUtils.getChild(element, "Tips");
        if (tips != null) {
            this.tips = XmlUtils.getText(tips);
        }

        Element check = XmlUtils.getChild(element, "Check");
        if (check != null) {
            this.check = Check.parse(check, true);
        }

        Element instruction = XmlUtils.getChild(element, "Ins");
        if (instruction != null) {
            this.instruction = Argument.parse(XmlUtils.getText(instruction));
        }

        String master = element.getAttribute("master");
        if (StringUtils.isNotBlank(master)) {
            this.master = Boolean.parseBoolean(master);
        }
    }

    public Argument getInstruction() {
        return instruction;
    }

    public Check getCheck() {
        return check;
    }

    public boolean isMaster() {
        return this.master;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    protected void setMaster(boolean master) {
        this.master = master;
    }

    public int compareWith(@NotNull RuleEntry other) {
        if (this == other) {
            return 0;
        }

        int compare;
        // Rule sets are compared first, so the entry's own fields only decide order within one
        // set.
        if ((compare = getRuleSet().compareTo(other.getRuleSet())) != 0) {
            return compare;
        }

        if ((compare = CompareUtils.compare(instruction, other.instruction, 1)) != 0) {
            return compare;
        }

        if ((compare = CompareUtils.compare(tips, other.tips, 1)) != 0) {
            return compare;
        }

        if ((compare = CompareUtils.compare(Boolean.valueOf(master), Boolean.valueOf(other.master), 1)) != 0) {
            return compare;
        }

        if ((compare = CompareUtils.compare(check, other.check, 1)) != 0) {
            return compare;
        }

        return 0;
    }

    /**
     * True only when tips is non-null, which requires a Tips child in the element.
     */
    @Override
    public boolean isActive() {
        if (tips != null) return true;
        else return false;
    }

    @Override
    public String getLabel() {
        return tips;
    }

    /**
     * Casts the argument, so comparing with any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((RuleEntry) o);
    }
}
