/*
 * Lists the kinds of file the scanner tells apart, from sources to archives.
 */
package cn.com.solbevel;

/**
 * Kind of a scanned file. The report writes each as its name in lower case.
 */
public enum FileKind {
    CSHARP,
    JSP,
    IR,
    SECONDARY,
    Config,
    XML,
    Settings,
    Appxmanifest,
    ARCHIVE,
    ANDROIDARCHIVE
}
