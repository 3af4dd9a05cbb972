/*
 * Supplies rules keyed by string; each call, as shown, builds and returns a new empty HashMap.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RuleRegistry {

    public static Map<String, RuleBase> getRules() {
        Map<String, RuleBase> rules = new HashMap<>();
        new ArrayList<>();
        return rules;
    }

}
