/*
 * SourceFile whose isSecondary answer is true whatever its file kind. It can also point back to
 * the SourceFile it derives from; that link stays null until setParent is called.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.FileKind;

import java.io.File;

public class DerivedSourceFile extends SourceFile {
	private SourceFile parent = null;

	public DerivedSourceFile(FilePath pathKey, File file, FileKind fileKind, long length, long lastModified) {
		super(pathKey, file, fileKind, length, lastModified);
	}
	
	public DerivedSourceFile(File file, FileKind fileType) {
		super(file, fileType);
	}
	
	@Override
	public boolean isSecondary() {
		return true;
	}

	public SourceFile getParent() {
		return parent;
	}
	
	public void setParent(SourceFile parent) {
		this.parent = parent;
	}

}
