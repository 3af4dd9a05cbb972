/*
 * Keeps two insertion-ordered sets for one value outside any function: the constant values stored
 * into it and the functions that use it, plus an open flag. Every access to the sets is
 * synchronized on the holder, and the getters hand out copies, so callers can iterate while other
 * threads add. Member queries split the functions by whether they have an owner. The fields are
 * transient, so serialized state goes only through writeState and readState, which carry the same
 * three fields in the same order.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import cn.com.solbevel.util.CompareUtils;

/**
 * Storage in the name tables for a value that lives outside any function (a global, a static
 * field, a class's singleton): the constant values stored into it and the functions that use it.
 * Subclasses give the names, type and language of what they stand for.
 */
public abstract class AbstractConstantHolder implements ClassDescriptor {

    /**
     * Insertion order is kept, and adding a value that is already present changes nothing.
     */
    private transient Set<ConstValue> imports = new LinkedHashSet<>();
    private transient Set<FunctionDescriptor> members = new LinkedHashSet<>();
    /**
     * Unlike the sets, the flag is read and written without taking the holder's lock.
     */
    private transient boolean open;

    @Override
    public String getSimpleName() {
        return getQualifiedName();
    }

    /** The value when exactly one is known, else null. */
    @Override
    public synchronized ConstValue getContainer() {
        // Null therefore stands both for no stored value and for several; getImports tells the two
        // apart.
        return imports.size() == 1 ? imports.iterator().next() : null;
    }

    @Override
    public synchronized Set<ConstValue> getImports() {
        return new LinkedHashSet<>(imports);
    }

    @Override
    public synchronized void addImport(ConstValue importValue) {
        imports.add(importValue);
    }

    @Override
    public synchronized void addMember(FunctionDescriptor member) {
        members.add(member);
    }

    @Override
    public synchronized Set<FunctionDescriptor> getMembers() {
        return new LinkedHashSet<>(members);
    }

    /** The members that belong to a type. */
    @Override
    public synchronized Collection<FunctionDescriptor> getInnerMembers() {
        return members.stream().filter(f -> f.getOwner() != null).collect(Collectors.toList());
    }

    /** The members that belong to no type. */
    @Override
    public synchronized Collection<FunctionDescriptor> getFieldMembers() {
        return members.stream().filter(f -> f.getOwner() == null).collect(Collectors.toList());
    }

    @Override
    public synchronized boolean hasMember(FunctionDescriptor member) {
        return members.contains(member);
    }

    @Override
    public synchronized void removeMember(FunctionDescriptor member) {
        members.remove(member);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Orders by class name, then by qualified name. */
    @Override
    public int compareTo(Object o) {
        int cnt = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1);
        // Once the class names match, o is cast to Language to reach its qualified name.
        return cnt != 0 ? cnt : CompareUtils.compare(getQualifiedName(), ((Language) o).getQualifiedName(), 1);
    }

    /**
     * The write order must match readState.
     */
    @Override
    public synchronized void writeState(ObjectOutputStream out) throws IOException {
        // Copies are written, so the stream holds a snapshot taken while the lock is held.
        out.writeObject(new LinkedHashSet<>(imports));
        out.writeObject(new LinkedHashSet<>(members));
        out.writeBoolean(open);
    }

    @Override
    public synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The read sets replace the current ones outright rather than merging with them, so
        // anything added before readState is discarded.
        imports = (Set<ConstValue>) in.readObject();
        members = (Set<FunctionDescriptor>) in.readObject();
        open = in.readBoolean();
    }
}
