package cn.com.solbevel;

import java.io.PrintWriter;

/**
 * Wraps a PrintWriter to emit Java source with space indentation, and tracks the current line and
 * 1-based column so callers can map output positions. indent and outdent move a depth in steps of
 * INDENT_WIDTH. Only print, printIndent and printlnIndented write the indent, so a line is built
 * from one indented call followed by raw calls.
 */
public class JavaCodeWriter implements AutoCloseable {

    private static final int INDENT_WIDTH = 4;
    private static final String INDENT_SPACES = "                              ";
    private int indentLevel = 0;
    /**
     * indentDepth counts every indent and outdent, but indentLevel follows it only while it stays
     * between 0 and the length of INDENT_SPACES. After one extra outdent the depth is -4 while the
     * level stays 0, and the next indent brings both back in step.
     */
    private int indentDepth = 0;
    private final PrintWriter out;

    // Variables for tracking the output location via generated code
    private int lineNumber = 1;
    /**
     * 1-based column where the next character will go.
     */
    private int column = 1;
    /**
     * Column just past the last character of the finished line; println("abc") from column 1 sets
     * it to 4.
     */
    private int lastLineLength = 1;

    public JavaCodeWriter(PrintWriter out) {
        this.out = out;
    }

    @Override
    public void close() {
        out.close();
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getColumn() {
        return column;
    }

    public int getLastLineLength() {
        return lastLineLength;
    }

    public void indent() {
        indentDepth += INDENT_WIDTH;
        if (indentDepth >= 0 && indentDepth <= INDENT_SPACES.length()) {
            indentLevel = indentDepth;
        }
    }

    public void outdent() {
        indentDepth -= INDENT_WIDTH;
        if (indentDepth >= 0 && indentDepth <= INDENT_SPACES.length()) {
            indentLevel = indentDepth;
        }
    }

    public void println(String str) {
        lineNumber += 1;
        out.println(str);
        // A null string is printed as "null" and counted as 4 characters through String.valueOf.
        lastLineLength = column + String.valueOf(str).length();
        column = 1;
    }


    public void newLine() {
        lineNumber += 1;
        out.println("");
        lastLineLength = column;
        column = 1;
    }

    public void printIndent() {
        String indent = INDENT_SPACES.substring(0, indentLevel);
        out.print(indent);
        column += indent.length();
    }

    public void print(String str) {
        String indent = INDENT_SPACES.substring(0, indentLevel);
        out.print(indent);
        out.print(str);
        column += (indent.length() + String.valueOf(str).length());
    }

    public void printlnIndented(String str) {
        lineNumber += 1;
        String indent = INDENT_SPACES.substring(0, indentLevel);
        out.print(indent);
        out.println(str);
        // Adds the indent width: at level 4 from column 1, printlnIndented("ab") sets
        // lastLineLength to 7.
        lastLineLength = column + (indent.length() + String.valueOf(str).length());
        column = 1;
    }

    public void printChar(char c) {
        out.print(c);
        column += 1;
    }

    public void printInt(int i) {
        out.print(i);
        column += String.valueOf(i).length();
    }

    public void printRaw(String str) {
        out.print(str);
        column += String.valueOf(str).length();
    }

    public void printMultiline(String s) {
        int index = -1;
        // Each match restarts the search one past the newline; "a\nb\n" finds positions 1 and 3,
        // so lineNumber grows by 2.
        for (int i = 0; (i = s.indexOf('\n', i)) > -1; i++) {
            lineNumber += 1;
        }
        out.print(s);
        int lastNL = s.lastIndexOf('\n');
        // Column grows by the whole string when it has no newline, otherwise by the number of
        // characters after the last newline.
        if (lastNL == -1) {
            column += s.length();
        } else {
            column += (s.length() - lastNL - 1);
        }
    }
}
