package cn.com.solbevel.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * 专供缩进使用的 PrintWriter的子类.
 *
 */
public final class IndentingPrintWriter extends PrintWriter
{
    private static final int DEFAULT_INDENT_SIZE = 2;
    // 共享缩进自符串
    private static final String SPACES = "                                                                                                ";

    /**
     * Spaces per indent level, used by indent() and unindent().
     */
    private int indentSize;
    /**
     * Current indent in spaces, not levels; unindent keeps it at 0 or above.
     */
    private int currentIndent;
    /**
     * True when the next output starts a new line and its indent has not been written yet. Because
     * the indent is written lazily, println() leaves blank lines without trailing spaces, and
     * indent changes made after a newline apply to the next line.
     */
    private boolean pendingIndent;

    /**
     * 创建一个 IndentingPrintWriter同时指定缩进尺寸和当前缩进值和缩进方法.
     *
     * @param out the writer
     * @param indentSize the indent size parameter
     * @param currentIndent the intial indent
     * @param pendingIndent the initial pending indent value
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(Writer out, int indentSize, int currentIndent,
                                boolean pendingIndent) {
        // currentIndent is taken as a space count and is not multiplied by indentSize: (out, 2, 4)
        // starts four spaces deep, which is two levels.
        super(out);
        this.indentSize = indentSize;
        this.currentIndent = currentIndent;
        this.pendingIndent = pendingIndent;
    }

    /**
     * 创建一个 IndentingPrintWriter, 指定缩进尺寸和当前缩进值, 并默认将 pendingIndent设置为 true.
     *
     * @param out the writer
     * @param indentSize the indent size parameter
     * @param currentIndent the intial indent
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(Writer out, int indentSize, int currentIndent) {
        this(out, indentSize, currentIndent, true);
    }

    /**
     * Creates a {@code IndentingPrintWriter} from an existing Writer with no
     * indenting applied yet and the default pending indent value of {@code
     * true}.
     *
     * @param out the writer
     * @param indentSize the indent size parameter
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(Writer out, int indentSize) {
        this(out, indentSize, 0);
    }

    /**
     * Creates a {@code IndentingPrintWriter} from an existing writer with the
     * default indent size of {@code 2}, no indent applied yet and the default
     * pending indent value of {@code true}.
     *
     * @param out the writer
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(Writer out) {
        this(out, DEFAULT_INDENT_SIZE);
    }

    //===================================================================//
    /**
     * Creates a {@code IndentingPrintWriter} from an existing
     * PrintStream with the indent size, current indent and
     * pending indent value.
     *
     * @param out the print stream
     * @param indentSize the indent size parameter
     * @param currentIndent the intial indent
     * @param pendingIndent the initial pending indent value
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(PrintStream out, int indentSize,
                                int currentIndent, boolean pendingIndent) {
        // Same rules as the Writer constructor; PrintWriter itself wraps the PrintStream.
        super(out);
        this.indentSize = indentSize;
        this.currentIndent = currentIndent;
        this.pendingIndent = pendingIndent;
    }

    /**
     * Creates a {@code IndentingPrintWriter} from an existing
     * PrintStream with the indent size, current indent and
     * the default pending indent value of {@code true}.
     *
     * @param out the print stream
     * @param indentSize the indent size parameter
     * @param currentIndent the intial indent
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(PrintStream out, int indentSize,
                                int currentIndent) {
        this(out, indentSize, currentIndent, true);
    }

    /**
     * Creates a {@code IndentingPrintWriter} from an existing
     * PrintStream with the indent size, current indent of
     * {@code 0} and the default pending indent value of {@code true}.
     *
     * @param out the print stream
     * @param indentSize the indent size parameter
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(PrintStream out, int indentSize) {
        this(out, indentSize, 0);
    }

    /**
     * Creates a {@code IndentingPrintWriter} from an existing
     * PrintStream with the indent size of {@code 2}, current indent of
     * {@code 0} and the default pending indent value of
     * {@code true}.
     *
     * @param out the print stream
     * @exception NullPointerException if {@code out} is {@code null}.
     */
    public IndentingPrintWriter(PrintStream out) {
        this(out, DEFAULT_INDENT_SIZE);
    }

    /**
     * Increments the current indent level by {@code level}.
     *
     * @param level how many levels to indent
     */
    public void indent(int level) {
        // No upper bound. With indentSize 2, indent(3) adds 6 spaces.
        this.currentIndent += level * this.indentSize;
    }

    /**
     * Increments the current indent level by one level.
     */
    public void indent() {
        this.currentIndent += this.indentSize;
    }

    /**
     * Decrements the current indent level by {@code level}.
     *
     * @param level how many levels to unindent
     */
    public void unindent(int level) {
        int amount = level * this.indentSize;
        // Clamped at 0: with currentIndent 2 and indentSize 2, unindent(3) gives 0 rather than -4,
        // so extra unindents never hand a negative width to writeIndentation.
        this.currentIndent = Math.max(0, this.currentIndent - amount);
    }

    /**
     * Decrements the current indent level by one level.
     */
    public void unindent() {
        int amount = this.indentSize;
        // Same clamp at 0 as unindent(int).
        this.currentIndent = Math.max(0, this.currentIndent - amount);
    }

    /**
     * Prints a string, writing any pending indentation first.
     *
     * @param s the string to be printed
     */
    @Override
    public void print(String s) {
        // The indent goes out before the text. PrintWriter then passes the string through the
        // overridden write, but the flag is already cleared, so the indent is written only once.
        writePendingIndent();
        super.print(s);
    }

    /**
     * Prints an array of characters, writing any pending indentation first.
     *
     * @param chars Array of chars to print
     */
    @Override
    public void print(char[] chars) {
        writePendingIndent();
        super.print(chars);
    }

    /**
     * Prints an Object, writing any pending indentation first.
     *
     * @param obj The {@code Object} to be printed
     */
    @Override
    public void print(Object obj) {
        writePendingIndent();
        super.print(obj);
    }

    /**
     * Prints a character, writing any pending indentation first.
     *
     * @param chr The {@code  char} to be printed
     */
    @Override
    public void print(char chr) {
        // Overridden because PrintWriter prints a char through write(int), and this class does not
        // override write(int).
        writePendingIndent();
        super.print(chr);
    }

    /**
     * Prints an integer, writing any pending indentation first.
     *
     * @param i The {@code int} to be printed
     */
    @Override
    public void print(int i) {
        writePendingIndent();
        super.print(i);
    }

    /**
     * Prints a long, writing any pending indentation first.
     *
     * @param l The {@code long} to be printed
     */
    @Override
    public void print(long l) {
        writePendingIndent();
        super.print(l);
    }

    /**
     * Prints a double, writing any pending indentation first.
     *
     * @param d The {@code double} to be printed
     */
    @Override
    public void print(double d) {
        writePendingIndent();
        super.print(d);
    }

    /**
     * Prints a float, writing any pending indentation first.
     *
     * @param f The {@code  float} to be printed
     */
    @Override
    public void print(float f) {
        writePendingIndent();
        super.print(f);
    }

    /**
     * Prints a boolean, writing any pending indentation first.
     *
     * @param b The {@code boolean} to be printed
     */
    @Override
    public void print(boolean b) {
        writePendingIndent();
        super.print(b);
    }

    /**
     * Prints a string and terminates the line.  Then indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(String s) {
        writePendingIndent();
        super.println(s);
        // Set after the line is written, so the indent lands at the start of the next output and
        // not after this line's text.
        this.pendingIndent = true;
    }

    /**
     * Prints an array of characters and terminates the line.  Then indicates
     * a new pending indent. Subsequent text to be written will be indented
     * once this new line is created.
     */
    @Override
    public void println(char[] chars) {
        writePendingIndent();
        super.println(chars);
        this.pendingIndent = true;
    }

    /**
     * Prints an Object, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(Object obj) {
        writePendingIndent();
        super.println(obj);
        this.pendingIndent = true;
    }

    /**
     * Prints a character, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(char chr) {
        writePendingIndent();
        super.println(chr);
        this.pendingIndent = true;
    }

    /**
     * Prints an integer, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(int i) {
        writePendingIndent();
        super.println(i);
        this.pendingIndent = true;
    }

    /**
     * Prints a long, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(long l) {
        writePendingIndent();
        super.println(l);
        this.pendingIndent = true;
    }

    /**
     * Prints a double, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(double d) {
        writePendingIndent();
        super.println(d);
        this.pendingIndent = true;
    }

    /**
     * Prints a float, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(float f) {
        writePendingIndent();
        super.println(f);
        this.pendingIndent = true;
    }

    /**
     * Prints a boolean, and terminates the line.  Indicates a new pending
     * indent. Subsequent text to be written will be indented once this new
     * line is created.
     */
    @Override
    public void println(boolean b) {
        writePendingIndent();
        super.println(b);
        this.pendingIndent = true;
    }

    /**
     * Terminates the current line by writing the line separator {@link
     * System#lineSeparator()} string.  Then indicates a new pending indent.
     * Subsequent text to be written will be indented once this new line is
     * created.
     */
    @Override
    public void println() {
        // No writePendingIndent here, so an empty line is written as just the separator and any
        // pending indent carries over to the next line.
        super.println();
        this.pendingIndent = true;
    }

    /*
     *----------------------------------------------------------------------//
     * Write methods, with pending indentation applied first
     */

    /**
     * Writes an array of characters.
     */
    @Override
    public void write(char[] chars) {
        // Every write override emits the pending indent first. write(int) is not among them; see
        // writeChar.
        writePendingIndent();
        super.write(chars);
    }

    /**
     * Writes a portion of an array of characters.
     */
    @Override
    public void write(char[] chars, int offset, int length) {
        writePendingIndent();
        super.write(chars, offset, length);
    }

    /**
     * Writes a string.
     */
    @Override
    public void write(String str) {
        writePendingIndent();
        super.write(str);
    }

    /**
     * Writes a portion of a string.
     */
    @Override
    public void write(String str, int offset, int length) {
        writePendingIndent();
        super.write(str, offset, length);
    }

    /*
     *----------------------------------------------------------------------//
     * Private methods
     */

    /*
     * Writes the indentation if one is pending
     */
    private void writePendingIndent() {
        // Clearing the flag after writing gives one indent per line, even though nested print and
        // write calls reach this method repeatedly.
        if (this.pendingIndent) {
            writeIndentation();
            this.pendingIndent = false;
        }
    }

    /*
     * Applies the current indentation level to the Writer
     */
    private void writeIndentation() {
        final int capacity = SPACES.length();
        int level = this.currentIndent;
        // Indents wider than SPACES are written in whole SPACES chunks and then the remainder.
        // With capacity C, an indent of C + 3 writes SPACES once and then 3 spaces. An exact
        // multiple ends with one full-length partial write, and an indent of 0 writes nothing.
        while (level > capacity) {
            // super.write bypasses the overrides. Calling this.write here would re-enter
            // writePendingIndent while the flag is still set.
            super.write(SPACES, 0, capacity);
            level -= capacity;
        }
        super.write(SPACES, 0, level);
    }
    
    /**
     * Single-char write that applies the pending indent; the inherited write(int) writes the char
     * without it.
     */
    public void writeChar(char c){
    	writePendingIndent();
    	super.write(c);
    }
}
