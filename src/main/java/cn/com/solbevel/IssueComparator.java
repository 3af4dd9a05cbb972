/*
 * Comparator that orders SymbolReference objects by their own compareRefs result.
 */
package cn.com.solbevel;

import java.util.Comparator;

/**
 * 按 SymbolReference 自身的比较规则排序.
 */
class IssueComparator implements Comparator {

    final ReportGenerator sorter;

    IssueComparator(ReportGenerator sorter) {
        this.sorter = sorter;
    }

    public int compareIssues(SymbolReference left, SymbolReference right) {
        return left.compareRefs(right);
    }

    @Override
    public int compare(Object left, Object right) {
        // The raw Comparator interface lets any object in; anything that is not a SymbolReference
        // throws ClassCastException here.
        return compareIssues((SymbolReference)left, (SymbolReference)right);
    }

}
