/*
 * Accepts a file whose name, without its directory part, ends with the suffix. The match is
 * case-sensitive, and directories are tested like files.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

public class SuffixFileFilter implements FileFilter {
    private final String suffix;
    public SuffixFileFilter(String suffix) { this.suffix = suffix; }
    @Override
    public boolean accept(File f) { return f.getName().endsWith(suffix); }
}
