/*
 * The version test builds a bare RuleRepository and XmlUtils and writes one small Structural rule
 * file per version given. It loads the files in order and reads back the version of the rule R
 * left in the repository. The other tests write rule or config files into the temp folder, run
 * full scans through ScanRun, and check which functions and category ids the result XML reports.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rule files read in turn into one repository, as RuleLoader reads the built-in and then the custom files: of two rules with one id
 * the later file wins unless its version is lower, versions compare by number, and a rule without a version wins. Then, in scans
 * (ScanRun): a MethodDefinition's patterns and case, and the -mode, under whose id its config maps a rule set's issues.
 */
class RuleLoadingTest {

	@TempDir
	Path dir;

	private String versionAfterLoading(String... versions) throws Exception {
		RuleRepository repository = new RuleRepository();
		XmlUtils files = new XmlUtils(repository, null);
		files.finishConfigLoading();
		for (int i = 0; i < versions.length; i++) {
			Path file = dir.resolve("csharp_" + i + ".xml");
			// A null version writes no version attribute at all; such a rule reads back with
			// version "".
			String version = versions[i] == null ? "" : " version=\"" + versions[i] + "\"";
			// Every file declares the same id R, so each load after the first competes with the
			// rule already stored under R.
			Files.writeString(file, "<Rules><Structural id=\"R\"" + version + "><RuleSetName>s</RuleSetName></Structural></Rules>");
			files.loadRuleFile(file.toString());
		}
		// The repository keeps one rule per id, so this is the version of whichever file won.
		return repository.getRulesById().get("R").getVersion();
	}

	@Test
	void ofTwoRulesWithOneIdTheLaterWinsUnlessItsVersionIsLowerAndOneWithoutAVersionWins() throws Exception {
		assertEquals("1.1", versionAfterLoading("1.0", "1.1"));
		assertEquals("1.1", versionAfterLoading("1.1", "1.0"));
		// "1.10" beats "1.2" because the parts compare as numbers, 10 above 2. A character
		// comparison would rank "1.2" higher.
		assertEquals("1.10", versionAfterLoading("1.2", "1.10"));
		// In either order the rule without a version is the one kept, whether it was loaded first
		// or last.
		assertEquals("", versionAfterLoading("1.0", null));
		assertEquals("", versionAfterLoading(null, "1.0"));
	}

	@Test
	void aMethodDefinitionMatchesByPatternAndIgnoresCaseOnlyWhereItSaysSo() throws Exception {
		String data = "src/test/resources/jobs/semantic/";
		Path rules = dir.resolve("rules.xml");
		// Rule A matches the class by the regex MD\d and the method CREATE in any case, so
		// MD5.Create() matches. Rule B names Monitor and exit with no case flag.
		Files.writeString(rules, "<Rules><Semantic id=\"A\" version=\"1.0\"><RuleSetName>semantic_rule</RuleSetName><MethodDefinition>"
				+ "<ClassName type=\"pattern\">MD\\d</ClassName><MethodName caseInsensitive=\"true\">CREATE</MethodName></MethodDefinition>"
				+ "</Semantic><Semantic id=\"B\" version=\"1.0\"><RuleSetName>controlflow_rule</RuleSetName><MethodDefinition>"
				+ "<ClassName>Monitor</ClassName><MethodName>exit</MethodName></MethodDefinition></Semantic></Rules>");
		ScanRun.Result run = ScanRun.scanCopy(dir, data + "source", "-rule", rules.toString(), "-config", new File(data + "config.xml").getAbsolutePath());
		// MD5.Create() is flagged; Monitor.Exit(o) is not: "exit" is matched with its case
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">") && run.resultXml.contains("function=\"Demo.Store.Hash\""), run.resultXml);
	}

	@Test
	@Timeout(120)
	void aRuleWithoutAVersionIsScannedWithTheOthers() throws Exception {
		String data = "src/test/resources/jobs/semantic/";
		Path rules = Files.writeString(dir.resolve("rules.xml"), "<Rules><Semantic id=\"A\"><RuleSetName>semantic_rule</RuleSetName>"
				+ "<MethodDefinition><ClassName>MD5</ClassName><MethodName>Create</MethodName></MethodDefinition></Semantic></Rules>");
		ScanRun.Result run = ScanRun.scanCopy(dir, data + "source", "-rule", rules.toString(), "-config", new File(data + "config.xml").getAbsolutePath());
		// A blank version is not at or above 1.2, so the rule is kept: MD5.Create() is flagged
		assertTrue(run.resultXml.contains("function=\"Demo.Store.Hash\""), run.resultXml);
	}

	@Test
	void aScanInAModeReportsUnderTheIdItsRuleSetMapsToThatMode() throws Exception {
		Path config = dir.resolve("config.xml");
		// Adds a cert mapping beside the bug mapping of 03000020000001, and a BugInfo for CERT-1.
		// The scan with -mode cert should then report the example's single finding under CERT-1.
		Files.writeString(config, Files.readString(Path.of("examples/config/example_config.xml"))
				.replace("<Map type=\"bug\">03000020000001</Map>", "<Map type=\"bug\">03000020000001</Map><Map type=\"cert\">CERT-1</Map>")
				.replace("<BugInfos>", "<BugInfos><BugInfo id=\"CERT-1\" language=\"csharp\"><Type>t</Type></BugInfo>"));
		ScanRun.Result run = ScanRun.scanCopy(dir, "examples/source", "-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath(),
				"-config", config.toString(), "-mode", "cert");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">") && run.resultXml.contains("<Categories id=\"CERT-1\">"), run.resultXml);
	}
}
