/*
 * File filter that accepts only paths that currently exist as normal files.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

class FileOnlyFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile();
	}
}
