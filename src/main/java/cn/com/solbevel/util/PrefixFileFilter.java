/*
 * Accepts a file whose name, without its directory part, starts with the prefix. The match is
 * case-sensitive, and directories are tested like files.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

public class PrefixFileFilter implements FileFilter {
    private final String prefix;
    public PrefixFileFilter(String prefix) { this.prefix = prefix; }
    @Override
    public boolean accept(File f) { return f.getName().startsWith(prefix); }
}
