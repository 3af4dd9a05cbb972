/*
 * Maps a label to its MatchMode using a table filled once in a static block; unknown labels return
 * null.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class KindLookup {
    private static Map<String, MatchMode> byName = new HashMap<String, MatchMode>();

    public static MatchMode fromName(String name) {
        return byName.get(name);
    }

    static {
        // If two modes share a label, the later one in values() order wins.
        for (MatchMode kind : MatchMode.values()) {
            byName.put(kind.getLabel(), kind);
        }
    }
}
