package cn.com.solbevel.util;

/**
 * Provides OS-dependent methods for finding application-specific directories
 */
public final class AppDataPaths
{
    /**
     * On Windows this will be C:\Users\$Username\AppData\Local (for Vista and later),
     * or C:\Documents and Settings\$Username\Local Settings\Application Data (for XP and prior).
     * On other platforms, this will be null.
     */
    private static String appDataDir = null;

    /**
     * Read once at class load. The value stays null off Windows or when LOCALAPPDATA is unset.
     */
    static
    {
        if (PlatformCheck.isWindows())
        {
            appDataDir = System.getenv("LOCALAPPDATA");
        }
    }

    /**
     * May return null, so callers need a fallback directory.
     */
    public static String getAppDataDir()
    {
        return appDataDir;
    }
}
