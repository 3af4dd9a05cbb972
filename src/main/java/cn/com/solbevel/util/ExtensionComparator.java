/*
 * Orders file names or File objects by the position of their extension in
 * FileChecks.knownExtensions, then by full name. Both arguments must be Strings or both must be
 * Files, and any other pair throws IllegalArgumentException. For Files only getName is compared,
 * so parent directories play no part.
 */
package cn.com.solbevel.util;

import java.io.File;
import java.util.Comparator;

public class ExtensionComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof String && o2 instanceof String)
            return compareExtensions((String) o1, (String) o2);
        if (o1 instanceof File && o2 instanceof File)
            return compareExtensions(((File)o1).getName(), ((File)o2).getName());
        throw new IllegalArgumentException("Cannot compare extensions of " +
                o1.getClass() + ", " + o2.getClass());
    }
    
    private int compareExtensions(String o1, String o2) {
        final String ext1 = FileChecks.extensionOf(o1);
        final String ext2 = FileChecks.extensionOf(o2);
        
        int ind1 = FileChecks.knownExtensions().indexOf(ext1);
        int ind2 = FileChecks.knownExtensions().indexOf(ext2);
        
        // An extension missing from the list ranks after every listed one. With the list [java,
        // cs], "b.java" (rank 0) sorts before "a.cs" (rank 1), which sorts before "z.txt" (rank
        // 2). Two names of equal rank fall back to plain String order.
        if (ind1 == -1) ind1 = FileChecks.knownExtensions().size();
        if (ind2 == -1) ind2 = FileChecks.knownExtensions().size();
        
        if (ind1 != ind2) {
            return (ind1 < ind2) ? -1 : 1;
        }
        
        return o1.compareTo(o2);
    }
}
