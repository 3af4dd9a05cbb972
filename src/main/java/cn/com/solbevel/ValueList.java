/*
 * Per-variable nullness states for one program point, kept in a list indexed by variable number
 * with null for numbers never set. setValueAt grows the list on demand, mergeFrom folds another
 * point's states in at a join, and copy makes a deep copy so branches can diverge.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The NullnessState of each variable number; a number never set has none.
 */
public class ValueList implements Iterable<NullnessState>, Serializable {

    private final List<NullnessState> values = new ArrayList<>();

    public NullnessState valueAt(Integer index) {
        // An index at or past the end gives null instead of throwing; a null Integer throws
        // NullPointerException on unboxing.
        return index < this.values.size() ? this.values.get(index) : null;
    }

    /**
     * Returns the state the number had before.
     */
    public NullnessState setValueAt(Integer index, NullnessState value) {
        // Pads with null until the index exists; e.g. on an empty list, setValueAt(3, s) adds four
        // nulls, and set then returns null as the old state.
        while (this.values.size() <= index) {
            this.values.add(null);
        }
        return this.values.set(index, value);
    }

    /**
     * Merges the other list's states into this one at a join: a state this list lacks is copied in,
     * a phi state of the join block keeps what its phi merge gave it, and any other merges the
     * incoming state. Returns true when something changed.
     */
    public boolean mergeFrom(ValueList other, BasicBlock join) {
        boolean changed = false;
        for (int i = 0; i < other.values.size(); i++) {
            NullnessState theirs = other.values.get(i);
            if (theirs == null) {
                continue;
            }
            NullnessState mine = valueAt(i);
            if (mine == null) {
                // A copy is stored so that later merges into this list never alter the other
                // list's state.
                setValueAt(i, theirs.copy());
                changed = true;
            } else if (!mine.isPhiOf(join)) {
                // |= keeps changed true once any single merge has reported a change.
                changed |= mine.mergeFrom(theirs);
            }
        }
        return changed;
    }

    public ValueList copy() {
        ValueList copy = new ValueList();
        for (NullnessState value : this.values) {
            // Each state is copied, so changes to the copy never reach this list.
            copy.values.add(value == null ? null : value.copy());
        }
        return copy;
    }

    @Override
    public Iterator<NullnessState> iterator() {
        return this.values.iterator();
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
