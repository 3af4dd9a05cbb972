/*
 * Worklist of functions limited to an initial set. It starts with all of them, later offers are
 * filtered to members of that set, and pick removes and returns the earliest pending function that
 * is not in past.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A worklist that contains functions and that remembers the initial work list.
 */
class MethodWorklist implements Chooser<FunctionDescriptor> {
    /**
     * LinkedHashSet drops duplicate offers and keeps first-insertion order for pick.
     */
    private final LinkedHashSet<FunctionDescriptor> pending = new LinkedHashSet<FunctionDescriptor>();
    private final PersistentSet<FunctionDescriptor> source;

    public MethodWorklist(PersistentSet<FunctionDescriptor> work) {
        source = work;
        pending.addAll(work);
    }

    @Override
    public void offer(Set<FunctionDescriptor> ms) {
        // don't go outside the work list
        ms.stream().filter(oa -> oa != null)
                .filter(oa -> source.contains(oa)).forEach(oa -> pending.add(oa));
    }

    @Override
    @Nullable
    public FunctionDescriptor pick(Collection<FunctionDescriptor> past) {
        for (Iterator<FunctionDescriptor> iterator = pending.iterator(); iterator.hasNext(); ) {
            FunctionDescriptor oa = iterator.next();
            // Functions found in past are skipped but stay pending; null is returned when every
            // pending function is in past.
            if (!past.contains(oa)) {
                iterator.remove();
                return oa;
            }
        }
        return null;
    }

    @Override
    public int size() { return pending.size(); }
}
