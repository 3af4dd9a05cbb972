/*
 * Represents a file path as a list of name components. Strings are split on '/', or on both '/'
 * and '\' on Windows or when the string starts with a drive letter, and the parts are then reduced
 * by canonicalize. The static mk factories pass each new path through a shared Interner. Equality,
 * hashing and ordering use the component list alone. An absolute Unix path keeps a leading empty
 * component, so joining with '/' restores the leading slash; for example, "/a/b" becomes ["", "a",
 * "b"].
 */
package cn.com.solbevel.util;

import cn.com.solbevel.Interner;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

public class FilePath implements Serializable, Comparable<FilePath> {
	/**
	 * DRIVE_LETTER matches a leading "C:\" or "C:/". Such strings are split on both separators on
	 * every platform, so a Windows path read elsewhere still breaks into parts.
	 */
	private static final Pattern DRIVE_LETTER = Pattern.compile("^[A-Za-z]:(\\\\|/)");
	private static final Pattern PATH_COMP_SEP = Pattern.compile(PlatformCheck.isWindows() ? "[/\\\\]" : "/");
	private static final Pattern WINDOWS_COMP_SEP = Pattern.compile("[/\\\\]");
	
        
	/**
	 * Built with the public constructor, not through mk, so it is not interned. Its only component
	 * is "<UNKNOWN>".
	 */
	public static final FilePath UNKNOWN = new FilePath("<UNKNOWN>");
	
	private List<String> pathComponents;

	/**
	 * Shared by every mk factory and by canonicalize(), so paths built in different places go
	 * through one table.
	 */
	private static Interner<FilePath> canonicalizer = new Interner<>(true);
	
	/**
	 * Transient, so it is not serialized. The weak reference lets the joined string be reclaimed;
	 * getPlatformNeutralString rebuilds it when needed.
	 */
	private transient WeakReference<String> platformNeutralStringCache;

	public FilePath() {
	}

	public void setPathComponents(List<String> pathComponents) {
		this.pathComponents = pathComponents;
	}
	
	/**
	 * Null gives null. Otherwise the result is whatever the interner returns for the new path,
	 * which may be an equal instance created earlier.
	 */
	public static FilePath mk(String fileName) {
		return (fileName == null) ? null : canonicalizer.intern(new FilePath(fileName));
	}
	
	public static FilePath mk(File file) {
		return (file == null) ? null : FilePath.mk(file.getPath());
	}

	/**
	 * Unlike mk, this constructor does not intern. A null fileName is caught only by the
	 * assertion.
	 */
	public FilePath(String fileName) {
		assert(fileName != null) : "filename was null";
		List<String> splitPath;
		if (DRIVE_LETTER.matcher(fileName).find()) {
			splitPath = Arrays.asList(WINDOWS_COMP_SEP.split(fileName));
		} else {
			splitPath = Arrays.asList(PATH_COMP_SEP.split(fileName));
		}
		pathComponents = canonicalize(splitPath);
	}

	/**
	 * Splits the same way as the constructor but skips canonicalize, so "." and ".." stay in the
	 * result.
	 */
	public static List<String> getComponents(String fileName) {
		if (DRIVE_LETTER.matcher(fileName).find())
			return Arrays.asList(WINDOWS_COMP_SEP.split(fileName));
		else
			return Arrays.asList(PATH_COMP_SEP.split(fileName));
	}
	
    public static FilePath mk(FilePath oldPath, String fullfileName) {
        return canonicalizer.intern(new FilePath(oldPath, fullfileName));
    }
	
	/**
	 * The new name's parts are appended to a copy of oldPath's parts, and then the whole list is
	 * canonicalized. For example, ["", "src"] plus "../lib/a.java" gives ["", "lib", "a.java"].
	 */
	private FilePath(FilePath oldPath, String additionFileName) {
		List<String> splitPath = new ArrayList<String>(oldPath.pathComponents);
		if (DRIVE_LETTER.matcher(additionFileName).find()) {
			splitPath.addAll(Arrays.asList(WINDOWS_COMP_SEP.split(additionFileName)));
		} else {
			splitPath.addAll(Arrays.asList(PATH_COMP_SEP.split(additionFileName)));
		}
		pathComponents = canonicalize(splitPath);
	}
	
	public static FilePath createFromPossibleRelativePath(String fullfileName, String relativedirName) 
	{
		return createFromPossibleRelativePath(fullfileName, new FilePath(relativedirName));		
	}	
	
	/**
	 * A relative name is resolved under the directory. An absolute one (a leading '/', a leading
	 * double backslash or a drive letter) is used unchanged, so it is never appended to the
	 * directory.
	 */
	public static FilePath createFromPossibleRelativePath(String fullfileName, FilePath relativedirName) 
	{
		if (!isAbsolutePath(fullfileName))
		{
			return FilePath.mk(relativedirName, fullfileName);
		}
		else
		{
			return FilePath.mk(fullfileName);
		}	
		
	}	
	public FilePath canonicalize() {
		return canonicalizer.intern(this);
	}
	
	private static FilePath mk(List<String> splitPath) {
		return canonicalizer.intern(new FilePath(splitPath));
	}
	
	private FilePath(List<String> splitPath) {
		pathComponents = canonicalize(splitPath);
	}
	
	// drops "." and empty inner parts, and resolves ".." against the part before it
	private static List<String> canonicalize(List<String> raw) {
		LinkedList<String> ll = new LinkedList<String>(raw);
		ListIterator<String> it = ll.listIterator();
		// A leading empty part is kept as the root marker. ["a", "..", "..", "b"] becomes ["..",
		// "b"]: the first ".." removes "a" and itself, and the second has nothing before it, so it
		// stays. A ".." that follows another ".." is also kept.
		while (it.hasNext()) {
			boolean hadPrevious = it.hasPrevious();
			String c = it.next();
			if (c.isEmpty() && hadPrevious) {
				it.remove();
			} else if (c.equals(".")) {
				it.remove();
			} else if (c.equals("..")) {
				it.previous();
				if (it.hasPrevious()) {
					String pc = it.previous();
					if (pc.equals("..")) {
						it.next();
						it.next();
					} else {
						it.remove();
						it.next();
						it.remove();
					}
				} else {
					it.next();
				}
			}
		}
		
		return new ArrayList<String>(ll);
	}
	

	public static boolean isAbsolutePath(String fullfileName) 
	{		
		if (fullfileName.startsWith("/") || fullfileName.startsWith("\\\\") || DRIVE_LETTER.matcher(fullfileName).find())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * An empty component list counts as absolute, as does a list whose first component is the
	 * empty root marker.
	 */
	public boolean isAbsolutePath() 
	{			
		if (pathComponents.isEmpty() || pathComponents.get(0).equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	/**
	 * Keeps the longest run of leading components that every path shares. ["", "a", "b", "c"] and
	 * ["", "a", "d"] give ["", "a"]. An empty collection gives an empty path.
	 */
	public static FilePath getCommonRoot(Collection<FilePath> files) {
		List<String> root = null;
		for (FilePath file : files) {
			List<String> splitPath = file.pathComponents;
			if (root == null) {
				root = new ArrayList<String>(splitPath);
			} else {
				int end = Math.min(root.size(), splitPath.size());

				if (end < root.size()) {
					root = root.subList(0, end);
				}
				
				for (int i = 0; i < end; i++) {
					if (!root.get(i).equals(splitPath.get(i))) {
						root = root.subList(0, i);
						break;
					}
				}
			}
		}

		if (root == null) {
			root = Collections.emptyList();
		}
		return FilePath.mk(root);
	}
	
	/**
	 * For this "/src" and other "/src/a/B.java", the result is "a/B.java". A path that is not
	 * strictly inside this one, including an equal path, is returned as its full '/'-joined
	 * string.
	 */
	public String getRelativePath(final FilePath other) {
		if (!other.isChildOf(this)) {
			return other.getPlatformNeutralString();
		}
		return TextUtils.join(other.pathComponents.subList(pathComponents.size(), other.pathComponents.size()), "/");
	}
	
	public String getRelativePath(final String other) {
		return getRelativePath(new FilePath(other));
	}
	
	/**
	 * True only when the parent's components form a proper prefix of this path's components, so a
	 * path is never a child of itself.
	 */
	public boolean isChildOf(final FilePath parentDir) {
		int dirlen = parentDir.pathComponents.size();
		return dirlen < pathComponents.size() &&
			pathComponents.subList(0, dirlen).equals(parentDir.pathComponents);
	}
	
	/**
	 * The suffix is split with the platform separator and compared part by part from the end.
	 * "a/b" matches any path whose last two components are "a" and "b".
	 */
	public boolean endsWith(final String suffixDir) {
		String[] suffixPath = PATH_COMP_SEP.split(suffixDir);
		if (suffixPath.length > pathComponents.size()) {
			return false;
		}
		
		ListIterator<String> lit = pathComponents.listIterator(pathComponents.size());
		for (int i = suffixPath.length-1; i >= 0; i--) {
			if (lit.hasPrevious()) {
				String lp = lit.previous();
				if (!suffixPath[i].equals(lp)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * The parent of an empty path is null. The parent of a one-component path is the empty path.
	 * The result is interned through mk.
	 */
	public FilePath getParent() {
		if (pathComponents.isEmpty()) {
			return null;
		}
		
		return FilePath.mk(pathComponents.subList(0, pathComponents.size()-1));
	}
	
	public List<String> getPathComponents() {
		return pathComponents;
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty path.
	 */
	public String getLastComponent() {
		return pathComponents.get(pathComponents.size()-1);
	}
	
	public int pathLength() {
		return pathComponents.size();
	}
	
	public File toJavaFileObject() {
		return new File(getPlatformNeutralString());
	}
	
	/**
	 * Joins the components with '/' and keeps the result behind the weak cache, rebuilding it only
	 * after it has been reclaimed.
	 */
	public String getPlatformNeutralString() {
		String platformNeutralString = null;
		if (platformNeutralStringCache != null) {
			platformNeutralString = platformNeutralStringCache.get();
		}
		
		if (platformNeutralString == null) {
			platformNeutralString = TextUtils.join(pathComponents, "/");
			platformNeutralStringCache = new WeakReference<String>(platformNeutralString);
		}
		
		return platformNeutralString;
	}

	public String getPlatformSpecificString() {
		String sep = PlatformCheck.isWindows() ? "\\" : "/";
		return TextUtils.join(pathComponents, sep);
	}

	/**
	 * On Windows each separator is written as two backslash characters; elsewhere it is '/'.
	 */
	public String getPlatformSpecificInterpreterableString() {
		String sep = PlatformCheck.isWindows() ? "\\\\" : "/";
		return TextUtils.join(pathComponents, sep);
	}

	
	/**
	 * Compares components one by one with String.compareTo, and a strict prefix sorts first. This
	 * returns zero exactly when equals is true.
	 */
	@Override
	public int compareTo(FilePath that) {
		int minLen = Math.min(pathComponents.size(), that.pathComponents.size());
		for (int i = 0; i < minLen; i++) {
			int cmp = pathComponents.get(i).compareTo(that.pathComponents.get(i));
			if (cmp != 0) {
				return cmp;
			}
		}
		
		if (pathComponents.size() != that.pathComponents.size()) {
			return (pathComponents.size() < that.pathComponents.size()) ? -1 : 1;
		} else {
			return 0;
		}
	}


	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
                return true;

            if (obj == null || getClass() != obj.getClass())
                return false;
            
            final FilePath that = (FilePath) obj;
            
            return pathComponents.equals(that.pathComponents);
	}

	
	@Override
	public int hashCode() {
		return pathComponents.hashCode();
	}

	
	@Override
	public String toString() {
		return getPlatformNeutralString();
	}
}
