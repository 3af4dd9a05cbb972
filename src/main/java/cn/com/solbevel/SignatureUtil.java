/*
 * Static helpers for signature handling: dropping leading list elements, and flattening a
 * type-variable binding so that no value refers to another bound variable.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the Java-style signatures (MethodSignature).
 */
public final class SignatureUtil {

    private SignatureUtil() {
    }

    /**
     * A new list without the first n elements, e.g. an instance method's parameters without the
     * receiver.
     */
    public static <T> List<T> truncate(int n, List<T> list) {
        // subList throws IndexOutOfBoundsException when n exceeds the size, and n equal to the
        // size gives an empty list; the copy is a new ArrayList, separate from the input.
        return new ArrayList<>(list.subList(n, list.size()));
    }

    /**
     * A binding whose values no longer name its own variables: each value is substituted with the
     * binding until nothing changes, so T -> U and U -> Object give T -> Object. A chain is at most
     * as long as the binding, which bounds the rounds when the bounds refer to each other in a
     * cycle.
     */
    public static Map<TypeArgument, TypeArgument> resolveBinding(Map<TypeArgument, TypeArgument> binding) {
        Map<TypeArgument, TypeArgument> result = new LinkedHashMap<>(binding);
        // Each round rewrites every value. For T -> U, U -> Object the first round turns T into
        // Object, and the second finds no change and stops. An empty binding runs no round and
        // returns an empty copy.
        for (int round = 0; round < binding.size(); round++) {
            boolean changed = false;
            for (Map.Entry<TypeArgument, TypeArgument> entry : result.entrySet()) {
                // result is updated in place, so later entries in the same round already see the
                // new values of earlier entries.
                TypeArgument resolved = entry.getValue().substitute(result);
                changed |= !resolved.equals(entry.getValue());
                entry.setValue(resolved);
            }
            if (!changed) {
                break;
            }
        }
        return result;
    }
}
