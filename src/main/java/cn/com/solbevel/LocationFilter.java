/*
 * A VulnFilter whose matches returns true for issues that have no located file; the name
 * "location" identifies it.
 */
package cn.com.solbevel;

/**
 * Drops an issue that has no source location with a file: the report writes every issue at its
 * file and lines.
 */
public class LocationFilter
        extends VulnFilter {
    @Override
    protected boolean matches(IdentifiedSymbol vuln) {
        AbstractSourceLocation loc = vuln.getSourceFile();
        // The || short-circuits, so a null location never reaches getFile; either null case counts
        // as a match.
        return loc == null || loc.getFile() == null;
    }

    @Override
    public String getName() {
        return "location";
    }
}
