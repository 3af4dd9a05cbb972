/*
 * Orders code fragments by start line, putting fragments with a negative start line before all
 * others and treating two such fragments as equal.
 */
package cn.com.solbevel.util;

import java.util.Comparator;

class FragmentLineComparator implements Comparator {
    final GraphDataWriter owner;

    FragmentLineComparator(GraphDataWriter owner) {
        this.owner = owner;
    }

    public int compareLines(CodeFragmentNode o1, CodeFragmentNode o2) {
        if (o1.getLineStart() < 0) {
            return o2.getLineStart() < 0 ? 0 : -1;
        }

        if (o2.getLineStart() < 0) {
            return 1;
        }

        return o1.getLineStart() - o2.getLineStart();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLines((CodeFragmentNode) o1, (CodeFragmentNode) o2);
    }
}
