/*
 * Decides which files count as project sources: a file FileChecks accepts, whose name ends in one
 * of the listed extensions and is not an excluded template name. Both checks are case-sensitive,
 * so "Main.XML" is rejected.
 */
package cn.com.solbevel.util;

import java.io.File;

public class SourceFiles {
	private static final String[] EXTENSIONS = { ".bin", ".xml", ".rpr" };
	private static final String[] EXCLUDED_NAMES = { "projecttemplate.xml", "defaulttemplate.xml" };

	public static boolean isSourceFilePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return isSourceFile(new File(path));
	}

	public static boolean isSourceFile(File file) {
		if (!FileChecks.isFile(file)) {
			return false;
		}

		String name = file.getName();

		for (String excluded : EXCLUDED_NAMES) {
			if (excluded.equals(name)) {
				return false;
			}
		}
		for (String ext : EXTENSIONS) {
			if (name.endsWith(ext)) {
				return true;
			}
		}

		return false;
	}

	public static File[] listSourceFiles(File dir) {
		if (!FileChecks.isDirectory(dir)) {
			return null;
		}

		// Null comes back both for a non-directory and when the listing itself fails.
		File[] result = dir.listFiles(new SourceFileFilter());
		if (result == null) {
			return null;
		}

		return result;
	}

	public static String[] getExtensionGlobs() {
		int length = EXTENSIONS.length;
		String[] result = new String[length];

		for (int i = 0; i < length; ++i) {
			result[i] = "*" + EXTENSIONS[i];
		}

		return result;
	}

	/**
	 * Returns the backing array itself, so writing into it changes what isSourceFile accepts.
	 */
	public static String[] getExtensions() {
		return EXTENSIONS;
	}

	public static String[] getExcludedNames() {
		return EXCLUDED_NAMES;
	}
}
