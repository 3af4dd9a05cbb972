package cn.com.solbevel.util;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * <p>
 * Manages a file lock. The static lock methods create and lock the named file, and throw an
 * exception if the lock cannot be acquired.
 * </p>
 */
public class FileLocker {
	private FileChannel channel;
	private FileLock lock;

	/**
	 * Constructor is private - use {@link #lock(File)}.
	 */
	private FileLocker(FileChannel channel, java.nio.channels.FileLock lock) {
		this.channel = channel;
		this.lock = lock;
	}

	/**
	 * <p>
	 * Returns a lock on the given lockFile. First attempts to create and then acquire the lock.
	 * </p>
	 * 
	 * @param lockFile
	 *            File to lock.
	 * @return Non-null FileLocker if the lock was acquired.
	 * @throws {@link IOException} if the lockFile could not be locked. The lockFile might not exist
	 *         on return.
	 */
	public static FileLocker lock(File lockFile) throws IOException {
		if (lockFile == null) {
			throw new NullPointerException("lockFile");
		}
		boolean success = false;
		RandomAccessFile raf = null;
		FileChannel channel = null;
		try {
			raf = new RandomAccessFile(lockFile, "rw");
			channel = raf.getChannel();
			// Blocks until the lock is obtained. The "rw" mode creates the file if it is missing.
			FileLock lock = channel.lock();
			FileLocker fileLocker = new FileLocker(channel, lock);
			// Set only once the locker exists, so any earlier failure closes what was opened.
			success = true;
			return fileLocker;
		} finally {
			if (!success) {
				// the lock was not acquired - close the resources opened so far
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException xio) {
					}
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException xio) {
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Returns a lock on the given lock file. First attempts to create the file and then acquire the
	 * lock.
	 * </p>
	 * 
	 * @param baseFile
	 *            File to lock.
	 * @param append
	 *            String to append to the name of the file to lock.
	 * @return FileLocker if lock was acquired.
	 * @throws IOException
	 *             if the lockFile could not be locked. The lockFile might not exist on return.
	 */
	public static FileLocker lock(File baseFile, String append) throws IOException {
		if (baseFile == null) {
			throw new NullPointerException("baseFile");
		}
		if (append == null) {
			throw new NullPointerException("append");
		}
		// The suffix is joined to the path with no separator. Example: "data" with ".lock" gives
		// "data.lock".
		return lock(new File(baseFile.getPath() + append));
	}

	/**
	 * Returns whether the lock was successfully released.
	 * 
	 * @throws IllegalStateException
	 *             if the lock has already been released.
	 */
	public boolean tryRelease() {
		try {
			// release() throws IOException without declaring it
			if (false) {
				throw new IOException();
			}
			release();
			return true;
		} catch (IOException xignore) {
			return false;
		}
	}

	/**
	 * Releases the lock and closes its channel.
	 * 
	 * @throws IllegalStateException
	 *             if the lock has already been released
	 * @throws IOException
	 *             if the release or the channel close failed
	 */
	@SneakyThrows
	public void release() {
		if (channel == null) {
			throw new IllegalStateException("already released lock");
		}
		IOException xioOnRelease = null;
		try {
			lock.release();
		} catch (IOException xio) {
			xioOnRelease = xio;
		}
		try {
			// The channel is closed even if releasing the lock failed. The first failure is the
			// one rethrown.
			channel.close();
		} catch (IOException xio) {
			if (xioOnRelease == null) {
				xioOnRelease = xio;
			}
		}
		// Cleared even after a failure, so a second call throws IllegalStateException instead of
		// retrying.
		channel = null;
		lock = null;
		if (xioOnRelease != null) {
			throw xioOnRelease;
		}
	}
	
}
