/*
 * Checks PathPatternFilter built from an include list and an exclude list, each comma-separated.
 * Excluded folders match everything below them whatever their slashes, blank entries match
 * nothing, and with the second argument true an excluded path is not matched.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PathPatternFilterTest {

	@Test
	void excludedFoldersMatchEverythingBelowThemAndIncludesMatchAsWritten() {
		// The include list ends in two blank entries. The excludes write one folder with
		// backslashes and a leading separator, the other with a leading slash, yet both match
		// plain forward-slash paths.
		PathPatternFilter filter = new PathPatternFilter("**/*.Designer.cs, ,", "\\obj\\Debug,/bin");
		assertTrue(filter.matches("obj/Debug/x/Gen.cs", false));
		assertTrue(filter.matches("bin/a.cs", false));
		assertTrue(filter.matches("Web/Form1.Designer.cs", false));
		assertFalse(filter.matches("Web/Form1.cs", false));
		assertFalse(filter.matches("obj/Debug/x/Gen.cs", true));
	}

	@Test
	void blankPatternsMatchNothing() {
		assertFalse(new PathPatternFilter(null, "  ").matches("a/b.cs", false));
	}
}
