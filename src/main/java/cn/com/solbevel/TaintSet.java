/*
 * Maps each reached TaintKey to the array of records the taint calculation keeps for it.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class TaintSet implements Serializable {
    final Map<TaintKey, TaintRecord[]> records = new LinkedSmallMap<TaintKey, TaintRecord[]>();

    TaintSet() {
    }

    public Set<TaintKey> keys() {
        return records.keySet();
    }

    public TaintRecord[] recordsOf(TaintKey key) {
        return records.get(key);
    }
}
