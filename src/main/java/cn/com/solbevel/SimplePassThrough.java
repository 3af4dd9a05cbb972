/*
 * Wraps an element list as a weighted edge whose signature, priority and weight come from the
 * list's cached aggregates. The constructor trims the list and records whether every element is
 * complete; an empty list counts as complete.
 */
package cn.com.solbevel;

import java.util.Iterator;

public class SimplePassThrough implements WeightedEdge, SerializableMarker {

    private final ElementList list;
    private final boolean complete;

    public SimplePassThrough(ElementList list) {
        this.list = list;

        list.trimToSize();
        boolean complete = true;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ListElement element = (ListElement) iterator.next();
            if (!element.isComplete()) {
                complete = false;
            }
        }
        this.complete = complete;
    }

    public SignedSet getSignature() {
        return list.getCombinedType();
    }

    public ElementList getPath() {
        return list;
    }

    public int getPriority() {
        // One above the list's maximum level, so an empty list gives 1.
        return list.getMaxLevel() + 1;
    }

    public PinHolder getTarget() {
        return null;
    }

    public float getWeight() {
        // Product of element weights; an empty list gives 1.
        return list.getProduct();
    }

    public boolean isRecursive() {
        // Returns the completeness recorded at construction.
        return complete;
    }

    public String toString() {
        return "[SimplePassThrough " + list.toString() + "]";
    }

    /**
     * getTarget always returns null, so this does too.
     */
    public Rule getRule() {
        return getTarget();
    }
}
