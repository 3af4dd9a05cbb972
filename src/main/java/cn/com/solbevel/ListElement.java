package cn.com.solbevel;

import java.io.Serializable;
import java.util.Iterator;

import cn.com.solbevel.util.CompareUtils;

/**
 * An abstract element of the {@link ElementList}.
 */
public abstract class ListElement implements Diff, Serializable, Comparable {

    private static final long serialVersionUID = 8321134505880409256L;
    private AbstractSourceLocation location;
    private FunctionDescriptor owner;

    public ListElement(FunctionDescriptor owner, AbstractSourceLocation location) {

        this.location = location;
        this.owner = owner;
    }

    /**
     * @return the default list.
     */
    public ElementList getDefaultList() {
        // This is the shared static default list, the same for every element.
        return ElementList.getDefault();
    }

    public RuleSetFilter getTarget() {
        return null;
    }

    public abstract TaintEvent getKind();

    /**
     * @return the weight factor of this element.
     */
    public abstract float getWeight();

    public abstract IssueType getPayload();

    public abstract Reason<? extends Rule> getEndpoint();

    /**
     * The tag this element stands for, and the one of its level; elements that set no tag of
     * their own have none.
     */
    public Tag getKey() {
        return null;
    }

    public Tag getLevelKey() {
        return null;
    }

    /**
     * @return the owner given at construction.
     */
    public FunctionDescriptor getOwner() {
        return owner;
    }

    public AbstractSourceLocation getLocation() {
        return location;
    }

    public abstract AbstractSourceLocation getDefaultLocation();

    public abstract Ref<? extends ProgramNode> getNodes();

    public abstract SignedSet getType();

    public abstract boolean isMarked();

    public abstract int getLevel();

    public abstract ElementRef getElementRef();

    /**
     * Checks the elements of the default list for the given owner.
     * @param pkg - the owner to look for
     * @return - true if at least one of them contains it.
     */
    public boolean containsOwner(FunctionDescriptor pkg) {

        for (Iterator iterator = getDefaultList().iterator(); iterator.hasNext(); ) {
            ListElement element = (ListElement) iterator.next();
            if (element.containsOwner(pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Defaults to true; SimplePassThrough treats a list as complete only when no element returns
     * false here.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Orders by location, then by class name; two elements of the same class at the same location
     * compare as 0.
     */
    public int compareElement(ListElement another) {

        int result;
        result = CompareUtils.compare(getLocation(), another.getLocation(), 1);
        if (result != 0)
            return result;

        Class a = getClass();
        Class b = another.getClass();

        result = CompareUtils.compare(a.getName(), b.getName(), 1);

        return result;
    }

    /**
     * Only the simple class name, so distinct elements of one class print the same.
     */
    public String toString() {
        return getClass().getSimpleName();
    }

    public int compareTo(Object o) {
        return compareElement((ListElement) o);
    }
}
