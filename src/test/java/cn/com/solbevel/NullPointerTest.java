/*
 * Scans the nullptr source with a chosen rule file and the shared config, then reduces each
 * finding to "engine function:line" in a sorted set. The first test loads the full null-pointer
 * rule file and expects three findings. The second loads a narrower rule file and expects Unsafe
 * alone.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7, the null-pointer analysis: Characterization rules bound by id (jobs/nullptr/csharp_nullptr.xml) scan Demo/Names.cs
 * (source/result/0).
 */
class NullPointerTest {

	private static final String DATA = "src/test/resources/jobs/nullptr/";

	private static final Pattern FINDING = Pattern.compile("<Engine>(\\w+)</Engine>.*?lineStart=\"(\\d+)\".*?function=\"([^\"]*)\"",
			Pattern.DOTALL);

	@TempDir
	Path dir;

	private Set<String> scan(String rules) throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", new File(DATA + rules).getAbsolutePath(), "-config",
				new File(DATA + "config.xml").getAbsolutePath());
		return FINDING.matcher(run.resultXml).results().map(finding -> finding.group(1) + " " + finding.group(3) + ":" + finding.group(2))
				.collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void nullDereferenceIsFlaggedAndItsCheckedTwinIsNot() throws Exception {
		// Not flagged: Safe returns when s is null; Guarded dereferences s only on the s != null branch.
		assertEquals(new TreeSet<>(Set.of(
				"controlflow Demo.Names.Unsafe:5", // s == null, then s.Trim() on the branch where s is null
				"controlflow Demo.Names.Stored:13", // t = null, then t.Trim()
				"controlflow Demo.Names.Checked:16")), // s.Trim(), then s == null
				scan("csharp_nullptr.xml"));
	}

	@Test
	void eachCheckReportsOnlyUnderItsOwnRule() throws Exception {
		// Stored's null comes from an assignment (storeDerefId) and Checked's check follows the dereference (derefCheckId).
		assertEquals(Set.of("controlflow Demo.Names.Unsafe:5"), scan("csharp_nullptr_check.xml"));
	}
}
