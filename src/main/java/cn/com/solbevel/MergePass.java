/*
 * Store pass that, on flush, collapses the constraints gathered for each location into one value
 * and commits all results together.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MergePass extends ConstantPropagationStore {
    final FunctionTaintAnalyzer context;

    public MergePass(FunctionTaintAnalyzer analyzer, LoadSink sink) {
        super(analyzer, sink);
        this.context = analyzer;
    }

    @Override
    public void flushCells() {
        Map<Location, SimpleConstraint> updates = new LinkedHashMap<>();
        for (Map.Entry<Location, List<SimpleConstraint>> record : this.cells.entries()) {
            Location key = record.getKey();
            List<SimpleConstraint> valueList = new ArrayList<>(record.getValue());
            AbstractCleanseRule cleanse = null;
            // Cleanse rules are removed from a copy of the list and folded into the first one
            // found, so the cell's own list is left untouched.
            Iterator<SimpleConstraint> iter = valueList.iterator();
            while (iter.hasNext()) {
                SimpleConstraint value = iter.next();
                if (value instanceof AbstractCleanseRule) {
                    iter.remove();
                    if (cleanse == null) {
                        cleanse = (AbstractCleanseRule) value;
                    } else {
                        cleanse.mergeFrom((AbstractCleanseRule) value);
                    }
                }
            }
            // The rest becomes null when empty, the single value when there is one, or a
            // MultiSourceTransfer over all of them when there are several.
            SimpleConstraint fact = null;
            if (valueList.size() == 1) {
                fact = valueList.iterator().next();
            } else if (valueList.size() > 1) {
                fact = new MultiSourceTransfer(this.context, valueList);
            }
            if (cleanse != null) {
                // A cleanse wraps the remaining fact as its parent, so two cleanses plus one plain
                // value end as one merged cleanse over that value.
                cleanse.setParent(fact);
                fact = cleanse;
            }
            updates.put(key, fact);
        }
        commit(updates);
    }
}
