/*
 * Accepts a file only when every wrapped filter accepts it, stopping at the first rejection; an
 * empty array accepts every file.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

public class AndFileFilter implements FileFilter {
	
	private final FileFilter[] filters;

	public AndFileFilter(FileFilter[] filters) {
		this.filters = filters;
	}
	
	public boolean accept(File file) {
		for (int i = 0; i < filters.length; i++) {
			if (!filters[i].accept(file)) {
				return false;
			}
		}
		return true;
	}

}
