package cn.com.solbevel;

/**
 * Something that has a label and can be active.
 * 
 */
public interface Labeled {

    /**
     * Checks if this object is active.
     * 
     * @return <code>true</code> if this object is active, <code>false</code> otherwise.
     */
    boolean isActive();

    /**
     * Gets the label of this object.
     * 
     * @return The label of this object.
     */
    String getLabel();
}
