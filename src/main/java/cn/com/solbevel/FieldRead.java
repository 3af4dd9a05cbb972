/*
 * Taint-path key for a read of a field path from an owning class. It compares by the inherited
 * state, owner and access path, plus the first frame when flag is set, and hands itself to the
 * model's storage lookup.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public class FieldRead extends TaintPath {

    private final ClassDescriptor owner;
    private final ElementPath accessPath;
    /**
     * Reported as the depth but not part of equals or hashCode, so two reads that differ only here
     * are equal keys.
     */
    private final int index;

    /**
     * Lazy hash cache where 0 means "not computed"; a hash that really is 0 is recomputed on each
     * call, and being transient it is rebuilt after deserialization.
     */
    private transient int hash = 0;

    public FieldRead(ClassDescriptor owner,
                     ElementPath accessPath,
                     ElementList taintSetId,
                     int index) {
        super(taintSetId);
        this.owner = owner;
        this.accessPath = accessPath;
        this.index = index;
    }

    public ClassDescriptor getOwner() {
        return owner;
    }

    ElementPath getAccessPath() {
        return accessPath;
    }

    @Override
    public int depth() {
        return index;
    }

    @Override
    public @Nullable TaintNode accept(TaintModel model) {
        return model.getStorageData(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        FieldRead fieldKey = (FieldRead) o;

        if (!owner.equals(fieldKey.owner)) return false;
        if (!accessPath.equals(fieldKey.accessPath)) return false;
        // The first frame counts only when flag is set, matching hashCode, which mixes it in only
        // then and only when it is non-null.
        if (flag && !CompareUtils.equal((Object) getFirstFrame(), (Object) fieldKey.getFirstFrame()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            int result = super.hashCode();
            result = 31 * result + owner.hashCode();
            result = 31 * result + accessPath.hashCode();
            if (flag) {
                final ListElement frame = getFirstFrame();
                if (frame != null) {
                    result = 31 * result + frame.hashCode();
                }
            }
            hash = result;
        }
        return hash;
    }

    @Override
    public String toString() {
        return "Read " + owner.getName() + "." +
                accessPath + " " +
                super.toString();
    }
}
