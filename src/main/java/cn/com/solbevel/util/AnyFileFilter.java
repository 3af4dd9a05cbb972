/*
 * Accepts a file when at least one of the given filters accepts it. The filters are tried in array
 * order and checking stops at the first match, so an empty array rejects every file.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

public class AnyFileFilter implements FileFilter {
    private final FileFilter[] filters;
    public AnyFileFilter(FileFilter[] filters) {
        this.filters = filters;
    }
    
    @Override
    public boolean accept(File f) {
        for (int i = 0; i < filters.length; i++) {
            if (filters[i].accept(f)) {
                return true;
            }
        }
        return false;
    }
}
