/*
 * Shared filters for plain files and for directories, plus factories that combine two or three
 * filters into one.
 */
package cn.com.solbevel.util;

import java.io.FileFilter;

public class FileFilters {
	public static final FileFilter FILES = new FileOnlyFilter();
	
	public static final FileFilter DIRECTORIES = new DirectoryOnlyFilter();
	
	/**
	 * Each call wraps its arguments in a new array, so AndFileFilter consults them in argument
	 * order and stops at the first rejection.
	 */
	public static FileFilter and(FileFilter filter0, FileFilter filter1) {
		return new AndFileFilter(new FileFilter[] { filter0, filter1 });
	}
	
	public static FileFilter and(FileFilter filter0, FileFilter filter1, FileFilter filter2) {
		return new AndFileFilter(new FileFilter[] { filter0, filter1, filter2 });
	}
	
	public static FileFilter or(FileFilter filter0, FileFilter filter1) {
		return new AnyFileFilter(new FileFilter[] { filter0, filter1 });
	}
	
	public static FileFilter or(FileFilter filter0, FileFilter filter1, FileFilter filter2) {
		return new AnyFileFilter(new FileFilter[] { filter0, filter1, filter2 });
	}
	
}
