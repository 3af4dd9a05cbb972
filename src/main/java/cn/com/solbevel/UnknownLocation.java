package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

/**
 * LocationInfo for nodes with no source position. The start line and start offset are 0, the column, end
 * line, end column and unknown offset are -1, and both files are FilePath.UNKNOWN.
 */
class UnknownLocation implements LocationInfo {

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public int getColumn() {
        return -1;
    }

    @Override
    public int getEndLine() {
        return -1;
    }

    @Override
    public int getEndColumn() {
        return -1;
    }

    public int getStartOffset() {
        return 0;
    }

    @Override
    public FilePath getFile() {
        return FilePath.UNKNOWN;
    }

    @Override
    public FilePath getDefaultFile() {
        return FilePath.UNKNOWN;
    }

    @Override
    public int getUnknownValue() {
        return 0;
    }

    @Override
    public boolean isFromMacro() {
        return false;
    }

    public int getUnknownOffset() {
        return -1;
    }

}
