/*
 * Records a bean's line and column span and its file, converting the file path string into a
 * FilePath when it is set.
 */
package cn.com.solbevel.java.bean;

import cn.com.solbevel.util.FilePath;

import java.io.Serializable;

/**
 * Position of a bean in its source file. The front end writes the file as a path string.
 */
public class SourceInfoBean implements Serializable {
	/**
	 * Unset positions stay 0, so a zero line can mean that no position was written.
	 */
	private int lineStart;
	private int lineEnd;
	private int columnStart;
	private int columnEnd;
	private FilePath sourceFile;

	public int getLineStart() {
		return lineStart;
	}

	public void setLineStart(int lineStart) {
		this.lineStart = lineStart;
	}

	public int getLineEnd() {
		return lineEnd;
	}

	public void setLineEnd(int lineEnd) {
		this.lineEnd = lineEnd;
	}

	public int getColumnStart() {
		return columnStart;
	}

	public void setColumnStart(int columnStart) {
		this.columnStart = columnStart;
	}

	public int getColumnEnd() {
		return columnEnd;
	}

	public void setColumnEnd(int columnEnd) {
		this.columnEnd = columnEnd;
	}

	public FilePath getSourceFile() {
		return sourceFile;
	}

	/**
	 * Takes a String while the getter returns FilePath; null stays null, and any other string goes
	 * through FilePath.mk.
	 */
	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile == null ? null : FilePath.mk(sourceFile);
	}
}
