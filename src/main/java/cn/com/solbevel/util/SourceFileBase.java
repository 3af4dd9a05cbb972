/*
 * Common base for source file handles: pairs a java.io.File with a path key, a file kind and a
 * revision number. Equality, hashing and ordering depend only on the path key, so setFile swaps
 * the File without changing how handles compare. It opens the file either as a raw stream or as
 * one that skips a leading Unicode byte order mark.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.FileKind;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public abstract class SourceFileBase implements Serializable, Comparable {
	private final FilePath pathKey;
	protected File file;
	private final FileKind fileType;
	private int revision = 0;

	protected SourceFileBase(FilePath pathKey, File file, FileKind fileType) {
		this.pathKey = pathKey;
		this.file = file;
		this.fileType = fileType;
	}

	protected SourceFileBase(String path, FileKind fileType, boolean absolute) {
		this(new File(path), fileType, absolute);
	}

	/**
	 * When absolute is false, the file is canonicalised, falling back to its absolute form if that
	 * throws; when true, the file is kept as given. In both cases the key comes from the absolute
	 * path.
	 */
	protected SourceFileBase(File file, FileKind fileType, boolean absolute) {
		if (fileType == null) {
			throw new NullPointerException("No type provided for " + file.getName());
		}

		if (!absolute) {
			try {
				file = file.getCanonicalFile();
			} catch (IOException e) {
				file = file.getAbsoluteFile();
			}
		}

		this.pathKey = FilePath.mk(file.getAbsolutePath());
		this.file = file;
		this.fileType = fileType;
	}

	/**
	 * The caller must close the returned stream. A missing file comes out as
	 * FileNotFoundException, rethrown through sneakyThrow without being declared.
	 */
	public InputStream openStream() {
        try {
            return new FileInputStream(file);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Detects and drops any of the five listed UTF-8, UTF-16 or UTF-32 marks at the start of the
     * stream.
     */
    public BOMInputStream openBomStream() {
        return new BOMInputStream(openStream(),
                ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE,
                ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE,
                ByteOrderMark.UTF_32LE);
    }
    
	public boolean isReadableFile() {
		if (!(file.isFile() && file.canRead())) {
			return false;
		}
		return true;
	}

	/**
	 * Starts at the parent, so the file itself never counts. Paths are compared with File.equals,
	 * which is textual: for /p/src/a.xml, dir /p matches, but a relative path does not.
	 */
	public boolean isUnderDirectory(File dir) {
		File other = file.getAbsoluteFile().getParentFile();
		while (other != null) {
			if (other.equals(dir)) {
				return true;
			}
			other = other.getParentFile();
		}
		return false;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFileHandle() {
		return file;
	}

	public FileKind getFileType() {
		return fileType;
	}

	public boolean isSecondary() {
		if (fileType == FileKind.SECONDARY) {
			return true;
		}
		return false;
	}

	public String getName() {
		return pathKey.getLastComponent();
	}

	public String getPlatformNeutralPath() {
		return pathKey.getPlatformNeutralString();
	}

	public FilePath getFilePath() {
		return pathKey;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SourceFileBase))
			return false;

		SourceFileBase other = (SourceFileBase) obj;
		return pathKey.equals(other.pathKey);
	}

	@Override
	public int hashCode() {
		return pathKey.hashCode();
	}

	/** Compares the path keys of the two source files. */
	public int compareToPath(SourceFileBase other) {
		return pathKey.compareTo(other.pathKey);
	}

	public boolean exists() {
		return file.exists();
	}

	/**
	 * A non-SourceFileBase argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareToPath((SourceFileBase) o);
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked at runtime, so the checked exception propagates as is;
		// the method never returns normally.
		throw (T) thrown;
	}
}
