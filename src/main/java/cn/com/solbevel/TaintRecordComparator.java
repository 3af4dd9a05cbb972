/*
 * Sorts records by descending weight: negating Float.compare puts 0.9 before 0.4.
 */
package cn.com.solbevel;

import java.util.Comparator;

class TaintRecordComparator implements Comparator<TaintRecord> {
    public int compareByWeight(TaintRecord o1, TaintRecord o2) {
        return -Float.compare(o1.weight, o2.weight);
    }

    @Override
    public int compare(TaintRecord o1, TaintRecord o2) {
        return compareByWeight(o1, o2);
    }
}
