package cn.com.solbevel;

import java.util.Collection;

public class Empties {
    /**
     * A single instance shared by all callers.
     */
    public static final Collection<Object> EMPTY = new EmptyCollection();
}
