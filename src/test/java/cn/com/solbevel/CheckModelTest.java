/*
 * Scans the structural sample in cert mode with a checkModel template. It then pulls every
 * category id out of the result XML and compares that set with the template's three ids.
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
 * -checkModel: a scan template (jobs/checkmodel/template.xml) lists three of jobs/structural's BugInfo ids; the scan reports the
 * findings of those categories alone, though -mode cert names no set of that config.
 */
class CheckModelTest {

	private static final String DATA = "src/test/resources/jobs/structural/";

	/**
	 * Captures the digits of each Categories id attribute and ignores the element's other
	 * attributes.
	 */
	private static final Pattern BUG_ID = Pattern.compile("Categories id=\"(\\d+)\"");

	@TempDir
	Path dir;

	@Test
	void templateChoosesTheCategoriesWhateverTheMode() throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", new File(DATA + "csharp_structural.xml").getAbsolutePath(),
				"-config", new File(DATA + "structural_config.xml").getAbsolutePath(), "-mode", "cert", "-checkModel",
				new File("src/test/resources/jobs/checkmodel/template.xml").getAbsolutePath());
		// Collecting into a TreeSet drops repeats and ignores order, yet any extra or missing
		// category still fails the equality.
		assertEquals(new TreeSet<>(Set.of("03000020000101", "03000020000104", "03000020000107")),
				BUG_ID.matcher(run.resultXml).results().map(found -> found.group(1)).collect(Collectors.toCollection(TreeSet::new)),
				run.resultXml);
	}
}
