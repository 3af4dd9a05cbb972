/*
 * Subclasses supply one thing: the list of flow nodes for the stored value, which callers ask for
 * when they need it.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * A value that the source table holds for an expression of the function being analysed; its
 * flow nodes are computed on demand. It reads the version it is stored at and defines none, so
 * it is an Action: its assigner receives that version.
 */
public abstract class ValueSummary extends Action {

    public abstract List<PathChainNode> getValues();
}
