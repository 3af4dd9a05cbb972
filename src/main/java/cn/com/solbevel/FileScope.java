/*
 * Scope identified by a source file, where a null file is a valid value. Equality, hashing and
 * ordering all use the file: two null files are equal, and a null file hashes to 0.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class FileScope implements Scope {
	protected cn.com.solbevel.util.SourceFileBase file;

	public FileScope() {
	}

	public void setFile(cn.com.solbevel.util.SourceFileBase file) {
		this.file = file;
	}

	public FileScope(cn.com.solbevel.util.SourceFileBase file) {
		this.file = file;
	}

	public cn.com.solbevel.util.SourceFileBase getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "File: " + (file != null ? file.toString() : "null");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (!(o instanceof FileScope)) return false;

		FileScope fs = (FileScope)o;
		// Two scopes match when both files are null or the files are equal. A null file never
		// matches a non-null one.
		if (file != null) {
			if (file.equals(fs.file)) {
				return true;
			}
		}
		else if (fs.file == null) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (file != null ? file.hashCode() : 0);
	}

	public int compareScope(@NotNull Scope other) {
		if (this == other) {
			return 0;
		}
		int comp;
		// Class names are compared first, so the cast below is reached only when other has the
		// same class name. A FuncScope is therefore ordered apart from a plain FileScope.
		if ((comp = CompareUtils.compare(getClass().getName(), other.getClass().getName(), 1)) != 0) {
			return comp;
		}

		FileScope fs = (FileScope) other;

		if ((comp = CompareUtils.compare(file, fs.file, 1)) != 0) {
			return comp;
		}
		return 0;
	}

	@Override
	public int compareTo(Scope o) {
		return compareScope(o);
	}
}
