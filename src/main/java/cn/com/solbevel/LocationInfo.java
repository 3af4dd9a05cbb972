/*
 * A node's source range: start and end line and column, file, macro origin, and the values
 * reported when a position or file is unknown.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

/**
 * SourceLocation reports -1 through getUnknownValue and FilePath.UNKNOWN through getDefaultFile.
 */
public interface LocationInfo {
    public int getLine();

    public int getColumn();

    public int getEndLine();

    public int getEndColumn();

    public FilePath getFile();

    public boolean isFromMacro();

    public FilePath getDefaultFile();

    public int getUnknownValue();


}
