/*
 * Buffers simple constraints per location and hands them to a wrapped sink in one batch.
 * Constraints passed to the first assign are grouped by location in cells, while actions go
 * straight to the delegate. markFinished only records locations, and nothing reaches the delegate
 * for them until flushCells runs. On flush, each location's constraints become one constraint.
 * Locations that were marked but got no constraint are marked finished on the delegate, and both
 * buffers are then cleared.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConstantPropagationStore implements LoadSink<Location> {
    private final LoadSink<Location> delegate;
    protected final KeyedMap<Location,SimpleConstraint> cells;
    private final Set<Location> pending;
    final ConstantPropagator owner;

    public ConstantPropagationStore(ConstantPropagator owner, LoadSink su) {
        this.owner = owner;
        this.delegate = su;
        this.pending = new HashSet<Location>();
        this.cells = new KeyedMap<Location,SimpleConstraint>();
    }

    @Override
    public <D extends SimpleConstraint> void assign(Location key, D cs, VarAssigner<? super D> na) {
        // The assigner is not kept; commit later passes DISCARDING for every buffered constraint.
        this.cells.add(key, cs);
    }

    @Override
    public <U extends Action> void assign(Location key, U update, VarAssigner<? super U> na) {
        this.delegate.assign(key, update, na);
    }

    @Override
    public void markFinished(Location loc) {
        this.pending.add(loc);
    }

    @Override
    public void finish() {
        this.delegate.finish();
    }

    public void flushCells() {
        // LinkedHashMap keeps the entries in the order cells yields them, so the delegate receives
        // them in that order.
        Map<Location,SimpleConstraint> cs = new LinkedHashMap<Location,SimpleConstraint>();
        for (Map.Entry<Location,Collection<SimpleConstraint>> pl : this.cells.entries()) {
            Collection<SimpleConstraint> tasks = pl.getValue();
            SimpleConstraint c;
            // A single constraint is passed through as is; otherwise the whole collection is
            // wrapped in one MultiSourceTransfer.
            if(tasks.size() == 1) c = tasks.iterator().next();
            else c = new MultiSourceTransfer(owner, tasks);
            cs.put(pl.getKey(), c);
        }
        commit(cs);
    }

    protected final void commit(Map<Location,SimpleConstraint> blocks) {
        // remove the constraints which are being created here
        pending.removeAll(blocks.keySet());
        // mark the rest pending
        pending.forEach(delegate::markFinished);
        // add constraints with dummy assigner
        for (Map.Entry<Location, SimpleConstraint> entry : blocks.entrySet()) {
            SimpleConstraint constraint = entry.getValue();
            delegate.assign(entry.getKey(), constraint, VarAssigner.DISCARDING);
        }
        // Clearing both buffers lets the store collect the next batch from an empty state.
        pending.clear();
        cells.clear();
    }
}
