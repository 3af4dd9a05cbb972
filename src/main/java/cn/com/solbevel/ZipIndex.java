/*
 * Index over a zip archive: it lists packages and classes and finds a package by name. It reads a
 * member, a class, or a top-level class's members from a zip entry, given a relative path and a
 * start and end range.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.zip.ZipFile;

public interface ZipIndex {

    Collection<? extends ClassInfo2> getPackages();

    Collection<? extends ClassInfo> getClasses();

    Location2 readMember(ZipFile zipFile, String relativePath, int start, int end);

    Symbol readClass(ZipFile zipFile, String relativePath, int start, int end);

    Collection<? extends Location2> readMembers(ZipFile zipFile, Symbol toplevelClass);

    FileKind findPackage(String packageName);

}
