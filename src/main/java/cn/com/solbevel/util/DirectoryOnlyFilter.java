/*
 * File filter that accepts only paths that currently exist as directories.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

class DirectoryOnlyFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
