/*
 * Reads the line separator and the os.name property once, when the class loads, and answers
 * platform questions from those cached values.
 */
package cn.com.solbevel.util;

import java.util.Locale;

/**
 * What the code needs to know about the operating system it runs on.
 */
public class PlatformCheck {

    public static final String LINE_SEPARATOR = System.lineSeparator();
    public static final String NEWLINE = LINE_SEPARATOR;

    /**
     * Locale.ROOT keeps the lowercasing independent of the default locale. A missing property
     * gives an empty string, so both tests are then false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * The platform-dependent steps (web-method recording) run on every platform.
     */
    public static boolean isEnabled() {
        return true;
    }
}
