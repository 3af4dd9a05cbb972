package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class MapTypes {
    /**
     * Filled once at class load. If two constants share a label, the later one wins.
     */
    private static Map<String, MapType> codes = new HashMap<>();

    static {
        for (MapType type : MapType.values()) {
            codes.put(type.getLabel(), type);
        }
    }

    /**
     * Returns the enum value for the given mapType or null, if the mapType is not
     * known.
     */
    public static MapType lookup(String mapType) {
        // An unknown label returns null.
        return codes.get(mapType);
    }
}
