/*
 * A single scan runs once before all tests; it is shared through the static temp folder and
 * resultXml. It edits the copied example unit in two ways and renames a rule set in copies of the
 * details rule and config files. Each test then reads the same result XML for repeats, the dropped
 * rule set, locations, severity and category, and the creation date.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the engine's filters leave of a scan and how the report writes it. One scan behind the licence check (ScanRun) of the example
 * unit, to which are added: a call with an empty list of argument names, a CODE_COMPLEX bug detail given twice, and a
 * PUBLIC_FIELD_ACCESS one whose rule set is named internal_rule (rules and config of jobs/details, that set renamed).
 */
class ScanResultTest {

	/**
	 * Filled in the order function, start line, end line and bug type. The path is always
	 * Demo/Greeter.cs.
	 */
	private static final String DETAIL = "{\"path\":\"Demo/Greeter.cs\",\"function\":\"%s\",\"startLine\":%d,\"endLine\":%d,\"bugType\":\"%s\"}";

	@TempDir
	static Path dir;

	static String resultXml;

	@BeforeAll
	static void scan() throws Exception {
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File("examples/source"), source.toFile());
		Path unit = source.resolve("SerializableFiles/unit1");
		String complex = String.format(DETAIL, "Main", 3, 5, "CODE_COMPLEX");
		// The first replace fills the empty bugDetailBeans list with the CODE_COMPLEX detail twice
		// and the PUBLIC_FIELD_ACCESS one. The second inserts an empty argNames list into the call
		// entry of Demo.Greeter.Greet(string). Either replace does nothing if its literal is
		// absent.
		Files.writeString(unit, Files.readString(unit)
				.replace("\"bugDetailBeans\":[]", "\"bugDetailBeans\":[" + complex + "," + complex + ","
						+ String.format(DETAIL, "Greet", 6, 6, "PUBLIC_FIELD_ACCESS") + "]")
				.replace("\"Demo.Greeter.Greet(string)\",\"nonvirtual\"", "\"Demo.Greeter.Greet(string)\",\"argNames\":[],\"nonvirtual\""));
		for (String file : new String[] {"csharp_details.xml", "details_config.xml"}) {
			// Every occurrence of public_field_access in both copies becomes internal_rule.
			Files.writeString(dir.resolve(file),
					Files.readString(Path.of("src/test/resources/jobs/details", file)).replace("public_field_access", "internal_rule"));
		}
		ScanRun.Result run = ScanRun.scan(Files.createDirectories(dir.resolve("home")), "-sourcePath", source.toString(),
				"-resultPath", dir.resolve("out.zip").toString(), "-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath(),
				"-rule", dir.resolve("csharp_details.xml").toString(),
				"-config", new File("examples/config/example_config.xml").getAbsolutePath(), "-config", dir.resolve("details_config.xml").toString());
		assertEquals(0, run.status, run.out);
		resultXml = run.resultXml;
	}

	@Test
	void aRepeatedIssueIsReportedOnceAndAnInternalRuleSetsIssueNotAtAll() {
		// Two instances remain: the GC.Collect call and one CODE_COMPLEX detail. The CODE_COMPLEX
		// repeat and the internal_rule detail are gone.
		assertTrue(resultXml.contains("<BugInstances numSum=\"2\">"), resultXml);
		assertTrue(resultXml.contains("<SubType classID=\"03000020000002\" className=\":\" bugsSum=\"1\"/>"), resultXml);
		assertFalse(resultXml.contains("function=\"Greet\""), resultXml);
	}

	@Test
	void locationsKeepTheUnitsLinesAndColumnsAndTheCallWithoutArgumentNamesLeavesTheUnitWhole() {
		// the unit's call of GC.Collect() spans line 9, columns 7 to 24 (the unit is read whole, the unnamed call included)
		assertTrue(resultXml.contains("lineStart=\"9\" lineEnd=\"9\" columnStart=\"7\" columnEnd=\"24\" function=\"Demo.Greeter.Cleanup\""),
				resultXml);
		// a front-end detail has lines and no columns
		assertTrue(resultXml.contains("lineStart=\"3\" lineEnd=\"5\" columnStart=\"0\" columnEnd=\"0\" function=\"Main\""), resultXml);
	}

	@Test
	void eachInstanceCarriesTheSeverityAndCategoryOfItsBugInfo() {
		assertTrue(resultXml.matches("(?s).*<InstanceSeverity>2</InstanceSeverity>\\s*<Categories id=\"03000020000001\">\\s*"
				+ "<FirstCategory>Code quality</FirstCategory>.*"), resultXml);
		assertTrue(resultXml.matches("(?s).*<InstanceSeverity>1</InstanceSeverity>\\s*<Categories id=\"03000020000002\">.*"), resultXml);
	}

	@Test
	void theResultIsDatedToday() {
		LocalDate today = LocalDate.now();
		// Year, month and day are joined with no padding or separator, so a one-digit month or day
		// is written as a single digit.
		assertTrue(resultXml.contains("<CreatedTS date=\"" + today.getYear() + today.getMonthValue() + today.getDayOfMonth() + "\""),
				resultXml);
	}
}
