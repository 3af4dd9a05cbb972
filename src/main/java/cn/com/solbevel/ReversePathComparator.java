/*
 * Orders FilePath values in reverse of their natural order by returning b.compareTo(a). Example:
 * when a sorts before b naturally, it sorts after b here.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

import java.util.Comparator;

class ReversePathComparator implements Comparator {
    final ProjectScan owner;

    ReversePathComparator(ProjectScan scan) {
        this.owner = scan;
    }

    public int comparePaths(FilePath a, FilePath b) {
        return b.compareTo(a);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // As a raw Comparator, this throws ClassCastException for any argument that is not a
        // FilePath.
        return comparePaths((FilePath) o1, (FilePath) o2);
    }

}
