/*
 * Describes an abstract source position: start and end line and column, plus an optional file.
 * Subclasses supply the values, and the final compareLocation gives every subclass the same
 * ordering. compareTo delegates to it, so locations can be kept in sorted collections.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.CompareUtils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSourceLocation implements Serializable, Comparable {
    public abstract int getLine();

    public abstract int getColumn();

    public abstract int getEndLine();

    public abstract int getEndColumn();

    @Nullable
    public abstract FilePath getFile();

    public abstract String getShortLocation();

    public abstract boolean hasFile();

    public abstract String toNeutralString();

    /**
     * Orders by file first, then by line, column, end line and end column. The result is 0 only
     * when all five match.
     */
    public final int compareLocation(@NotNull AbstractSourceLocation that) {
        // getFile is nullable, so CompareUtils decides how a missing file ranks against a present
        // one; locations in different files never reach the line checks.
        int satability = CompareUtils.compare(this.getFile(), that.getFile(), 1);
        if (satability != 0) return satability;
        if (this.getLine() != that.getLine()) return getLine() - that.getLine();
        if (this.getColumn() != that.getColumn())
            return this.getColumn() - that.getColumn();
        if (this.getEndLine() != that.getEndLine())
            return this.getEndLine() - that.getEndLine();
        if (this.getEndColumn() != that.getEndColumn())
            return this.getEndColumn() - that.getEndColumn();
        return 0;
    }

    @Override
    public int compareTo(Object that) {
        // An argument that is not a AbstractSourceLocation fails with ClassCastException.
        return compareLocation((AbstractSourceLocation) that);
    }
}
