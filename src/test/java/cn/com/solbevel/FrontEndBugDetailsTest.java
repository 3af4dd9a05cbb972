/*
 * Each test copies the example source and splices the details of bugDetailBeans.json into the
 * unit's empty bugDetailBeans list. It writes an engine properties file that sets
 * LoadScanHtmlRules, then scans with the example and details rules and configs. The result XML is
 * searched for each expected category, function and line in Demo/Greeter.cs. With the HTML rules
 * loaded all five instances appear; without them the 03000020000004 details go while the rest of
 * the unit is still scanned.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The front end's own findings (bugDetailBeans) in the example unit, reported under the Characterization rules of
 * jobs/details/csharp_details.xml; the password-in-comment rule is one of the HTML scan rules, loaded only with LoadScanHtmlRules.
 */
class FrontEndBugDetailsTest {

	private static final String DATA = "src/test/resources/jobs/details/";

	@TempDir
	Path dir;

	private ScanRun.Result scan(boolean loadScanHtmlRules) throws Exception {
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File("examples/source"), source.toFile());
		Path unit = source.resolve("SerializableFiles/unit1");
		String details = Files.readString(Path.of(DATA, "bugDetailBeans.json")).trim();
		// The replace only works if the unit holds the literal empty list "bugDetailBeans":[].
		// Otherwise the unit is written back unchanged and no detail is added.
		Files.writeString(unit, Files.readString(unit).replace("\"bugDetailBeans\":[]", "\"bugDetailBeans\":" + details));
		Path home = Files.createDirectories(dir.resolve("home/config"));
		// The properties file goes in home/config, and home's parent, the home folder itself, is
		// what the scan is given.
		Files.writeString(home.resolve("SkyCSharp_Config.properties"), "LoadScanHtmlRules=" + loadScanHtmlRules + "\n");
		ScanRun.Result run = ScanRun.scan(home.getParent(), "-sourcePath", source.toString(), "-resultPath", dir.resolve("out.zip").toString(),
				"-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath(),
				"-rule", new File(DATA + "csharp_details.xml").getAbsolutePath(),
				"-config", new File("examples/config/example_config.xml").getAbsolutePath(),
				"-config", new File(DATA + "details_config.xml").getAbsolutePath());
		assertEquals(0, run.status, run.out);
		return run;
	}

	/**
	 * Matches when a Categories element with the given id is followed, within 200 characters, by a
	 * BugDetailsInfo for Demo/Greeter.cs with this lineStart and function. (?s) lets .* cross
	 * lines.
	 */
	private static boolean reports(String resultXml, String category, String function, int line) {
		return resultXml.matches("(?s).*<Categories id=\"" + category + "\">.{0,200}<BugDetailsInfo path=\"Demo/Greeter.cs\" lineStart=\""
				+ line + "\"[^>]*function=\"" + function + "\">.*");
	}

	@Test
	void theThreeKindsOfBugDetailAreReportedAndADetailWithoutTypeAsPasswordInComment() throws Exception {
		String xml = scan(true).resultXml;
		assertTrue(xml.contains("<BugInstances numSum=\"5\">"), xml);
		assertTrue(reports(xml, "03000020000002", "Main", 3), xml);
		assertTrue(reports(xml, "03000020000003", "Greet", 6), xml);
		assertTrue(reports(xml, "03000020000004", "Cleanup", 8), xml);
		assertTrue(reports(xml, "03000020000004", "Greet", 7), xml);
		assertTrue(xml.contains("<SubType classID=\"03000020000004\" className=\":\" bugsSum=\"2\"/>"), xml);
	}

	@Test
	void aDetailWhoseRuleIsNotLoadedIsSkippedAndTheRestOfTheUnitIsScanned() throws Exception {
		String xml = scan(false).resultXml;
		assertTrue(xml.contains("<BugInstances numSum=\"3\">"), xml);
		assertFalse(xml.contains("03000020000004"), xml);
		assertTrue(reports(xml, "03000020000002", "Main", 3) && reports(xml, "03000020000003", "Greet", 6), xml);
		// The rest of the unit: Cleanup's System.GC.Collect() call, found by the structural rule of the example.
		assertTrue(reports(xml, "03000020000001", "Demo.Greeter.Cleanup", 9), xml);
	}
}
