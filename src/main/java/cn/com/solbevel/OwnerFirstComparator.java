/*
 * Orders function descriptors so that those owned by the given type come first. Ties between two
 * owned or two foreign functions go to the descriptors' own compareTo.
 */
package cn.com.solbevel;

import java.util.Comparator;

class OwnerFirstComparator implements Comparator {
    private final TypeMeta owningType;

    OwnerFirstComparator(TypeMeta type) {
        owningType = type;
    }

    public int compareByOwner(FunctionDescriptor o1, FunctionDescriptor o2) {
        // Owners are compared with ==, so an equal but distinct TypeMeta instance counts as a
        // different owner.
        if (o1.getOwner() == owningType &&
                o2.getOwner() != owningType)
            return -1;
        else if (o2.getOwner() == owningType &&
                o1.getOwner() != owningType)
            return 1;
        return o1.compareTo(o2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not a FunctionDescriptor throws
        // ClassCastException here.
        return compareByOwner((FunctionDescriptor) o1,
                (FunctionDescriptor) o2);
    }
}
