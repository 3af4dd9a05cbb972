/*
 * Plain mutable holder for one reported finding: a file path, a function, a start and end line and
 * column span, and its bug type, each with a getter and setter pair.
 */
package cn.com.solbevel.csharp.tree;

public class BugDetailDescription {
    private String Path;
    private String Function;
    private int StartLine;
    private int EndLine;
    private int StartColumn;
    /**
     * EndColumn and bugType are public, so code can also set them directly without the setters;
     * the other fields are reachable only through the accessors.
     */
    public int EndColumn;
    public BugType bugType;

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getFunction() {
        return Function;
    }

    public void setFunction(String function) {
        Function = function;
    }

    public int getStartLine() {
        return StartLine;
    }

    public void setStartLine(int startLine) {
        StartLine = startLine;
    }

    public int getEndLine() {
        return EndLine;
    }

    public void setEndLine(int endLine) {
        EndLine = endLine;
    }

    public int getStartColumn() {
        return StartColumn;
    }

    public void setStartColumn(int startColumn) {
        StartColumn = startColumn;
    }

    public int getEndColumn() {
        return EndColumn;
    }

    public void setEndColumn(int endColumn) {
        EndColumn = endColumn;
    }

    public BugType getBugType() {
        return bugType;
    }

    public void setBugType(BugType bugType) {
        this.bugType = bugType;
    }
}
