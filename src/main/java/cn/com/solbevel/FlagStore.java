/*
 * Keeps a bit set of flags per function in a synchronized map, where key k stands for bit 1 << k.
 * Keys therefore need to be 0 to 31, since Java masks int shift counts to five bits. Functions
 * without an entry read as 0.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class FlagStore {
    private final Map<FunctionDescriptor, Integer> flags;

    final CallGraph graph;

    FlagStore(CallGraph common) {
        this.graph = common;
        this.flags = Collections.synchronizedMap(new HashMap<>());
    }

    private int getFlags(FunctionDescriptor meta) {
        return flags.containsKey(meta) ? flags.get(meta) : 0;
    }

    public void setFlag(FunctionDescriptor meta, int key) {
        // The read and the write happen under the map's lock, so concurrent setFlag and clearFlag
        // calls on one function do not lose bits.
        synchronized (flags) {
            int value = getFlags(meta);
            value |= 1 << key;
            flags.put(meta, value);
        }
    }

    public void clearFlag(FunctionDescriptor meta, int key) {
        synchronized (flags) {
            int value = getFlags(meta);
            value &= ~(1 << key);
            flags.put(meta, value);
        }
    }

    public boolean hasFlag(FunctionDescriptor meta, int key) {
        int flag = 1 << key;
        return (getFlags(meta) & flag) == flag;
    }

    public boolean hasAnyFlag(FunctionDescriptor meta) {
        return getFlags(meta) != 0;
    }
}
