package cn.com.solbevel;

import java.util.HashSet;

/**
 * The items a traversal has already reached; add returns false for an item seen before.
 */
public class VisitedSet<E> extends HashSet<E> {
}
