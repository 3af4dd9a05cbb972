/*
 * Scans two C# data sets with the unused-member rules and reduces each finding to a "category line
 * name" string. The result is compared with the exact expected set, so any extra or missing
 * finding fails a test.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The unused private method (category 03000020000002) and unused private field (03000020000003) checks, scanned behind the licence
 * check (ScanRun) with src/test/resources/jobs/unused/rules.xml and config.xml.
 */
class UnusedMembersTest {

	private static final String DATA = "src/test/resources/jobs/unused/";

	/**
	 * Takes the category id, then the lineStart and keyName of the first TraceInfo after it.
	 * DOTALL lets .*? cross line breaks, and lazy matching stops at the first TraceInfo. lineStart
	 * must come before keyName within that tag.
	 */
	private static final Pattern FINDING = Pattern.compile(
			"<Categories id=\"(\\d+)\">.*?<TraceInfo [^>]*lineStart=\"(\\d+)\"[^>]*keyName=\"([^\"]*)\"", Pattern.DOTALL);

	@TempDir
	Path dir;

	/** Each finding of the scan of DATA + name as "category line name". */
	private Set<String> scan(String name) throws Exception {
		// Each data set gets its own subdirectory of the temp directory.
		ScanRun.Result run = ScanRun.scanCopy(dir.resolve(name), DATA + name, "-rule", DATA + "rules.xml", "-config", DATA + "config.xml");
		Set<String> findings = new TreeSet<>();
		for (String instance : run.resultXml.split("</BugInstance>")) {
			Matcher m = FINDING.matcher(instance);
			if (m.find()) {
				findings.add(m.group(1) + " " + m.group(2) + " " + m.group(3));
			}
		}
		return findings;
	}

	@Test
	void onlyTheUncalledMethodAndTheUnreadFieldAreFlaggedEachAtItsLine() throws Exception {
		// Show() calls Print(name); Unused() (line 9) and the field cache (line 4) are never used.
		assertEquals(Set.of("03000020000002 9 Unused", "03000020000003 4 cache"), scan("source"));
	}

	@Test
	void aMethodThatABaseTypeDeclaresAndAFieldReadInAMethodAreKeptOneOnlyWrittenInTheConstructorIsFlagged() throws Exception {
		// Shop : Base. Base declares Handle(string); Check(string) is declared nowhere else. owner is only set in the constructor,
		// count is returned by Total().
		assertEquals(Set.of("03000020000002 15 Check", "03000020000003 6 owner"), scan("related"));
	}
}
