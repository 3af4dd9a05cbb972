/*
 * Debug switches, each tied to one letter, that count as enabled when that letter appears in the
 * configured flag string. The static initializer splits a parameter at its first comma into the
 * flag letters and an output file name, then opens a print stream on that file; with no comma no
 * letters are enabled and output stays null. createLogger and log then use that state to route
 * messages to the file, to the project logger, or nowhere.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

public enum DebugFlag {
    PRINT_BM_INPUT_ALWAYS('a'),
    PRINT_BB_ENTRY('B'),
    PRINT_BM_INPUT('b'),
    PRINT_STATE_CHANGE('c'),
    DUMP_MACHINES_AFTER_ANALYSIS('D'),
    PRINT_DESCENT('d'),
    PROFILE_RULES('P'),
    PROFILE_FUNCTIONS('p'),
    PRINT_SS_INPUT('s'),
    SHOW_UPDATED_MACHINES('M'),
    SHOW_RAW_SUMMARY_TRANSITIONS('T'),
    SHOW_QUEUE_REASONS('Q');

    private final char flagChar;

    /**
     * Letters of the enabled flags; isEnabled searches this string for each flag's character.
     */
    private static String enabledFlags;

    static final boolean prefixEnabled = false;
    static final boolean echoEnabled = false;
    /**
     * Null when no file was given or the file could not be opened; log and createLogger then fall
     * back to the project logger.
     */
    static PrintStream output;

    DebugFlag(char flagChar) {
        this.flagChar = flagChar;
    }

    static {
        String param = "";

        // Everything before the first comma is flag letters and everything after it is the file
        // path, so a path may itself contain commas.
        int pos = param.indexOf(',');
        if (pos == -1) {
            enabledFlags = "";
            output = null;
        } else {
            enabledFlags = param.substring(0, pos);
            String outputFile = param.substring(pos + 1);
            PrintStream os;
            try {
                os = new PrintStream(outputFile);
            } catch (IOException e) {
                // A file that cannot be opened is reported and leaves output null, so messages
                // fall back to the project logger instead of failing class initialization.
                ProjectLogger.fine("Cannot create file " + outputFile, e);
                os = null;
            }
            output = os;
        }


    }

    /**
     * Letters are case sensitive. Example: a flag string of Bc enables PRINT_BB_ENTRY and
     * PRINT_STATE_CHANGE, but not PRINT_BM_INPUT.
     */
    public boolean isEnabled() {
        return enabledFlags.indexOf(flagChar) != -1;
    }

    public static DebugLogger createLogger() {
        // With no flags a plain DebugLogger is returned. Otherwise buffered lines go to the file
        // when one is open, or to the project logger.
        if (enabledFlags.isEmpty())
            return new DebugLogger();
        if (output != null)
            return new BufferedLogger();
        else
            return new ConsoleLogger();
    }

    /**
     * With a file open, every message is written even when no letters are enabled; without a file,
     * messages are dropped unless some flag is on. The lock is the class lock, shared with
     * flushLogger.
     */
    public static synchronized void log(@NotNull String msg) {
        if (output != null)
            output.println(msg);
        else {
            if (enabledFlags.isEmpty())
                return;
            ProjectLogger.severe(msg);
        }

        if (echoEnabled)
            Console.STDERR.println(msg);
    }

    /**
     * Flushing under the same class lock as log keeps a logger's buffered block together instead
     * of interleaving it with direct log lines.
     */
    static synchronized void flushLogger(@NotNull DebugLogger obj) {
        obj.reset();
    }
}
