/*
 * FileFilter that accepts exactly what SourceFiles.isSourceFile accepts, for File.listFiles.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.io.FileFilter;

class SourceFileFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return SourceFiles.isSourceFile(f);
	}
}
