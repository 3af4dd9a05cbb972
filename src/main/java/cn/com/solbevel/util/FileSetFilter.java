/*
 * Accepts a file when the key that FileChecks.keyOf computes for it is present in the given set.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

public class FileSetFilter implements FileFilter {
	private final Set keys;
	
	public FileSetFilter(Set keys) {
		this.keys = keys;
	}

	public boolean accept(File file) {
		return keys.contains(FileChecks.keyOf(file));
	}
}
