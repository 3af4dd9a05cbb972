/*
 * Holds one shared immutable empty list, typed as a Collection of Object.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Collections;

public class Empties {
    public static final Collection<Object> EMPTY = Collections.emptyList();
}
