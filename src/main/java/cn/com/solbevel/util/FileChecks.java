/*
 * Wraps java.io.File calls so that a null file, a failed canonicalization or a failed close does
 * not throw. Extensions are cut from names in the same dotted form that SourceFiles lists.
 */
package cn.com.solbevel.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Null-safe checks and helpers on files and file names.
 */
public class FileChecks {

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean isDirectory(File dir) {
        return dir != null && dir.isDirectory();
    }

    /**
     * The canonical path, or the absolute path when it cannot be had.
     */
    public static String keyOf(File file) {
        // getCanonicalPath works against the filesystem and may throw IOException; in that case
        // the absolute path is returned instead. A null file throws NullPointerException.
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The extension with its dot, as SourceFiles lists them ("a.xml" gives ".xml"), or "" without
     * one.
     */
    public static String extensionOf(String name) {
        // The last dot counts: "a.tar.gz" gives ".gz", and "a." gives ".".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The source file extensions in SourceFiles' order.
     */
    public static List<String> knownExtensions() {
        // Arrays.asList gives a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.asList(SourceFiles.getExtensions());
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is swallowed; a RuntimeException from close still propagates.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
