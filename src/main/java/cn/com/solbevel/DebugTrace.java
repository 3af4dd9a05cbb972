/*
 * Writes a plain-text trace of the flow-sensitive alias analysis to a file: a header per function,
 * the alias state on entering and leaving each block, the state after an assignment, and each
 * queried location with its results. Lines go through a buffered stream, so close must be called
 * once tracing is done.
 */
package cn.com.solbevel;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

/**
 * Debugging trace file interface
 */
class DebugTrace {

    @NotNull
    private PrintStream out;

    DebugTrace(@NotNull String path) throws FileNotFoundException {
        // Opening the path this way truncates any existing file, and the constructor fails with
        // FileNotFoundException if it cannot be opened.
        out = new PrintStream(new BufferedOutputStream(new FileOutputStream(path)));
    }

    void close() {
        // Closing flushes the buffer; without it the end of the trace may never reach the file.
        out.close();
    }

    void logHeader(@NotNull String name) {
        out.println();
        out.println("==> " + name);
    }

    void logEntering(int blockIndex, @NotNull AliasState r) {
        out.println();
        out.println("Entering block " + Integer.toString(blockIndex) + ":");
        out.println(r.toString());
    }

    void logExiting(int blockIndex, @NotNull AliasState r) {
        out.println();
        out.println("Exiting block " + Integer.toString(blockIndex) + ":");
        out.println(r.toString());
    }

    void logQuery(@NotNull AccessPathRef loc) {
        out.println();
        out.println("Queried: " + loc.toString());
    }

    /**
     * No blank line is printed first, so the results stay grouped under the preceding query line.
     */
    void logResults(@NotNull PersistentSet<AliasedLoc> aliases) {
        out.println("Results: " + aliases.toString());
    }

    void logAfter(@NotNull Assignment ka, @NotNull AliasState r) {
        out.println();
        out.println("After " + ka.toString());
        out.println(r.toString());
    }
}
