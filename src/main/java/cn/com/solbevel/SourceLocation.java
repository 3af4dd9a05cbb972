/*
 * Holds an immutable source position: start and end line and column, a file, and a boolean that
 * isFromMacro reports. The value -1 marks an unknown line or column, and most constructors chain
 * down to the full forms, filling omitted positions with -1. The with* methods return new
 * locations instead of changing this one. Equality, hashing and the string forms are built from
 * the stored fields, with the flag left out of equals and hashCode.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileBase;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class SourceLocation extends AbstractSourceLocation implements SerializableMarker, LocationInfo {

    static final long serialVersionUID = -3321302827443770918L;
    private final int line;
    private final int column;
    private final int endLine;
    private final int endColumn;
    private final boolean flag;
    private final FilePath file;

    /**
     * Every position is -1 and file is null, so hasFile is false and getShortLocation yields
     * "UNKNOWN:-1".
     */
    public SourceLocation() {
        line = -1;
        column = -1;
        endLine = -1;
        endColumn = -1;
        flag = false;
        file = null;
    }

    /**
     * Takes flag before file; the constructor further down takes the same values with file before
     * flag and stores them the same way.
     */
    public SourceLocation(
            int line,
            int column,
            int endLine,
            int endColumn,
            boolean flag,
            FilePath file
    ) {
        this.line = line;
        this.column = column;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.flag = flag;
        this.file = file;
    }

    public SourceLocation(
            int line,
            int column,
            int endLine, int endColumn, File file) {
        this.line = line;
        this.column = column;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.flag = false;
        FilePath actualPath;
        // Resolves the file to its canonical path; if that throws IOException the absolute path is
        // used instead, so construction does not fail on that lookup.
        try {
            actualPath = FilePath.mk(file.getCanonicalPath());
        } catch (IOException e) {
            actualPath = FilePath.mk(file.getAbsolutePath());
        }
        this.file = actualPath;
    }

    public SourceLocation(LocationInfo scope) {
        // Copies another LocationInfo, leaving the end column at -1.
        this(scope.getLine(), scope.getColumn(), scope.getEndLine(), scope.getFile(), scope.isFromMacro());
    }

    /**
     * Only the line is known here; column, end line and end column are all -1, and the file comes
     * from the source's platform-neutral path.
     */
    public SourceLocation(int line,
                          SourceFileBase file) {
        this(line, -1, -1, -1, file.getPlatformNeutralPath());
    }

    public SourceLocation(
            int line,
            int column,
            int endLine, int endColumn, FilePath file,
            boolean flag
    ) {
        this.line = line;
        this.column = column;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.file = file;
        this.flag = flag;
    }

    public SourceLocation(int line,
                          int column,
                          int endLine, int endColumn, FilePath file
    ) {
        this(line, column, endLine, endColumn, file, false);
    }

    /**
     * 使用源码路径创建SourceLocation
     */
    public SourceLocation(
            /**
             * 行号
             */
            int line,
            /**
             * 列号
             */
            int column,
            int endLine,
            int endColumn, String fileName
    ) {
        this(line, column, endLine, endColumn, FilePath.mk(fileName));

    }

    public SourceLocation(int line, String fileName) {
        this(line, -1, -1, -1, fileName);
    }

    public SourceLocation(int line, FilePath file) {
        this(line, -1, -1, -1, file);
    }

    public SourceLocation(int line, int column, String fileName) {
        this(line, column, -1, -1, fileName);
    }

    public SourceLocation(int line, int column, FilePath file) {
        this(line, column, -1, -1, file);
    }

    public SourceLocation(
            int line, int column, int endLine, FilePath file,
            boolean flag
    ) {
        this(line, column, endLine, -1, file, flag);
    }

    public SourceLocation(int line, int column, FilePath file, boolean flag) {
        this(line, column, -1, file, flag);
    }

    /**
     * Unlike withFlag and the span methods, these three always create a new instance even when the
     * value is unchanged.
     */
    public SourceLocation withLine(int line) {
        return new SourceLocation(line, column, endLine, endColumn, file, flag);
    }

    public SourceLocation withColumn(int column) {
        return new SourceLocation(line, column, endLine, endColumn, file, flag);
    }

    public SourceLocation withEndLine(int endLine) {
        return new SourceLocation(line, column, endLine, endColumn, file, flag);
    }

    @Override
    public String toString() {
        FilePath filePath = getFile();
        String fileName = filePath != null ? filePath.getPlatformSpecificString() : "null";
        return new StringBuilder()
                .append(fileName).append(":").append(getLine())
                .append(getEndLine() > 0 ? ":" + getEndLine() : "")
                .toString();
    }

    /**
     * 返回文件名和行号
     */
    @Override
    public String getShortLocation() {
        String location;

        // Only the file's last path component is used, so files of the same name in different
        // directories give the same short form.
        if (file == null) {
            location = "UNKNOWN";
        } else {
            location = file.getLastComponent();
        }
        location += ":" + getLine();
        return location;
    }

    @Override
    public boolean equals(Object o) {

        // Two locations are equal when all four positions and the file match; the flag is ignored,
        // so a location and its withFlag(true) copy compare equal.
        return this == o || (o instanceof SourceLocation) && isSameLocation((SourceLocation) o);

    }

    public boolean isSameLocation(SourceLocation location) {
        return location != null && line == location.line &&
                column == location.column && endLine == location.endLine &&
                endColumn == location.endColumn &&
                CompareUtils.isEqual((Object) file, (Object) location.file);

    }


    @Override
    public int hashCode() {
        int result = line;
        result = 29 * result + column;
        result = 29 * result + endLine;
        result = 29 * result + endColumn;

        result = 29 * result + (file != null ? file.hashCode() : 0);
        return result;
    }

    @Override
    public String toNeutralString() {
        FilePath filePath = getFile();
        String fileName = filePath != null ? filePath.getPlatformNeutralString() : "null";
        return new StringBuilder()
                .append(fileName)
                .append(":").append(getLine())
                .append(":").append(getColumn())
                .append(getEndLine() > 0 ? ":" + getEndLine() : "")
                .toString();
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getEndLine() {
        return endLine;
    }

    @Override
    public int getEndColumn() {
        return endColumn;
    }

    @Nullable
    @Override
    public FilePath getFile() {
        return file;
    }

    /**
     * 判断是否知晓文件信息
     */
    public static boolean isKnownFile(FilePath filePath) {
        // A path counts as known only when it is non-null and is not the UNKNOWN value that
        // getDefaultFile also returns.
        return (filePath != null) && !filePath.equals(FilePath.UNKNOWN);
    }

    @Override
    public boolean hasFile() {
        return isKnownFile(file);
    }


    @Override
    public boolean isFromMacro() {
        return flag;
    }

    @Override
    public FilePath getDefaultFile() {
        return FilePath.UNKNOWN;
    }

    @Override
    public int getUnknownValue() {
        // Matches the -1 that the constructors store for every position they omit.
        return -1;
    }

    public SourceLocation withFlag(boolean flag) {
        // Returns this same instance when the flag already matches, so no new object is created.
        if (this.flag == flag) {
            return this;
        }
        return new SourceLocation(line, column, endLine, endColumn, flag, file);
    }

    public boolean hasEndLine() {
        // Both 0 and -1 count as no end line, matching the greater-than-zero test in toString and
        // toNeutralString.
        return endLine > 0;
    }

    public SourceLocation withLineSpan(int line, int endLine) {

        // Returns this when both values already match, otherwise a copy with only the line span
        // replaced.
        return (this.line == line && this.endLine == endLine) ? this : new SourceLocation(line, column, endLine, endColumn, flag, file);

    }

    public SourceLocation withColumnSpan(int column, int endColumn) {
        return (this.column == column && this.endColumn == endColumn) ? this : new SourceLocation(line, column, endLine, endColumn, flag, file);
    }
}
