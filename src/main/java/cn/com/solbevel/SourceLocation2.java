/*
 * Source span made of a file name, start and end offsets and a line number, shown as
 * file:startOffset; for example, A.java with startOffset 120 gives "A.java:120".
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceLocation2 implements Location2 {

	private String file;
	private int startOffset, endOffset, line;
	private int version = XrefIndex.VERSION;
	private static final long serialVersionUID = 1879765060923480601L;

	public SourceLocation2(String file, int startOffset, int endOffset, int line) {
		this.file = file;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.line = line;
	}

	@Override
	public int getStartOffset() {
		return startOffset;
	}

	@Override
	public int getEndOffset() {
		return endOffset;
	}

	@Override
	public int getLine() {
		return line;
	}

	/**
	 * No column is tracked, so the result is always 0.
	 */
	@Override
	public int getColumn() {
		return 0;
	}

	@Override
	public String getFileName() {
		return this.file;
	}

	@Override
	public String getSourceText() {
		return file + ":" + startOffset;
	}

	/**
	 * Always throws UnsupportedOperationException, so sorting these locations or putting them in a
	 * sorted collection fails.
	 */
	@Override
	public int compareTo(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return getSourceText();
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		this.version = stream.readInt();
		this.file = (String) stream.readObject();
		this.startOffset = stream.readInt();
		this.endOffset = stream.readInt();
		this.line = stream.readInt();
		if (version == 1)
			return;
	}

	/**
	 * The stream layout is the version int, the file name object, then startOffset, endOffset and
	 * line as ints; readObject reads them back in this same order.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeInt(version);
		stream.writeObject(this.file);
		stream.writeInt(this.startOffset);
		stream.writeInt(this.endOffset);
		stream.writeInt(this.line);
		if (version == 1)
			return;
	}

}
