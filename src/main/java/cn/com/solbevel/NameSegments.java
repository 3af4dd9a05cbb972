/*
 * Holds a dotted name as an array of segments, dropping everything up to and including the first
 * dot of the source string. Equality and hashing look only at the segments, never at depth. toPath
 * turns the segments into an ElementPath of property elements for a given language.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Arrays;

public class NameSegments implements Serializable{
    public final String[] segments;
    final int depth;

    private NameSegments(String[] segments, int depth) {
        this.segments = segments;
        this.depth = depth;
        // A depth of zero is rejected only when assertions are enabled for Argument's class.
        if (!assertionsOff && depth == 0)
            throw new AssertionError();
    }

    private NameSegments(String s, int depth) {
        // E.g. "a.b.c" yields segments [b, c]; a string with no dot is kept whole because indexOf
        // returns -1 and substring starts at 0.
        this(s.substring(s.indexOf('.') + 1).split("\\."), depth);
    }

    @Override
    public String toString() {
        StringBuilder stringbuffer = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            stringbuffer.append(segments[i]);
            if (i + 1 < segments.length)
                stringbuffer.append('.');
        }

        return stringbuffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof NameSegments))
            return false;
        NameSegments other = (NameSegments) obj;
        return Arrays.equals(segments, other.segments);
    }

    @Override
    public int hashCode() {
        int i = 0;
        String parts[];
        int count = (parts = segments).length;
        for (int k = 0; k < count; k++) {
            String s = parts[k];
            // The multiplier mixes the segments in order, so [x, y] and [y, x] usually hash
            // differently; it agrees with equals because both use only the segments.
            i = 28 * i + s.hashCode();
        }

        return i;
    }

    public ElementPath toPath(Language2 language) {
        ElementPath path = ElementPath.EMPTY;
        boolean separated = Argument.usesWildcardSeparator(language);
        String parts[];
        int count = (parts = segments).length;
        for (int k = 0; k < count; k++) {
            String s = parts[k];
            // When the language uses wildcard separators, a WILDCARD goes between consecutive
            // properties but not before the first, so [b, c] becomes b, WILDCARD, c.
            if (separated && path != ElementPath.EMPTY)
                path = ElementPath.append(path, ElementPath.WILDCARD);
            path = ElementPath.append(path, new PropertyElement(s, language));
        }

        return path;
    }

    NameSegments(String s, int i, NameSegments parent, NameSegments sibling) {
        this(s, i);
    }


    private static final boolean assertionsOff = !Argument.class.desiredAssertionStatus();
}
