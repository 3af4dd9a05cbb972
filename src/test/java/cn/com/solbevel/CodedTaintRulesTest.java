/*
 * Scans the coded-rules sample once for each rule file and caches the result XML. Each test then
 * checks that one function is reported while its named twins are not. Every test goes through scan
 * and assertReported: the first test to ask for a rule file pays for its scan, and later tests
 * read the cached text. Several rule files are scanned against the same sources, so one pair of
 * functions can be expected in opposite directions under two files.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: coded taint rules of CodedRuleRegistry bound by id, over jobs/codedrules (Demo/Coded.cs): what Demo.Input returns carries web,
 * and Demo.Output.Write is its sink. csharp_coded.xml binds the sink, source and transfer rules; each cleanse rule has a file of its
 * own, as the two take web from opposite settings, and so has DeserializeRule, as BinaryDeserializeRule reports the same calls.
 * Each case is reported in its function and its twin is not.
 */
class CodedTaintRulesTest {

	private static final String DATA = "src/test/resources/jobs/codedrules/";

	/** One scan a rule file, shared by the tests that read it. */
	private static final Map<String, String> RESULTS = new HashMap<>();

	/**
	 * This field is static, so the class shares one temporary directory across its tests, and each
	 * rule file scans into its own subdirectory of it.
	 */
	@TempDir
	static Path dir;

	/**
	 * Synchronized so that tests run in parallel neither start the same scan twice nor race on the
	 * HashMap.
	 */
	private static synchronized String scan(String rules) throws Exception {
		if (!RESULTS.containsKey(rules)) {
			// dir.resolve(rules) gives each rule file its own working folder under dir.
			RESULTS.put(rules, ScanRun.scanCopy(dir.resolve(rules), DATA, "-rule", DATA + rules, "-config",
					"src/test/resources/jobs/taint/taint_config.xml").resultXml);
		}
		return RESULTS.get(rules);
	}

	private static void assertReported(String result, String reported, String... notReported) {
		// The closing quote and > make the match exact, so Ctl.Edit does not match inside
		// function="Demo.Ctl.EditCore">; the leading space anchors the attribute name.
		assertTrue(result.contains(" function=\"Demo." + reported + "\">"), result);
		for (String function : notReported) {
			assertFalse(result.contains(" function=\"Demo." + function + "\">"), result);
		}
	}

	/**
	 * The timeout also covers the scan when this test is the first one to need csharp_coded.xml.
	 */
	@Test
	@Timeout(120)
	void aRegexWithoutTimeoutOnATaintedPatternIsReported() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Cases.RegexBad", "Cases.RegexGood");
	}

	@Test
	@Timeout(120)
	void aBsonJavaScriptOfTaintedCodeIsReported() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Cases.BsonBad", "Cases.BsonGood");
	}

	@Test
	@Timeout(120)
	void aTaintedPathPassedToAControllerFileIsReportedAndATaintedStreamIsNot() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Files.FileBad", "Files.FileStream");
	}

	@Test
	@Timeout(120)
	void anMvcUpdateModelFromATaintedMvcValueProviderIsReported() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Ctl.Edit", "Ctl.EditCore");
	}

	@Test
	@Timeout(120)
	void anMvcUpdateModelThatNamesThePropertiesToBindIsNotReported() throws Exception {
		// Both this test and the one above expect Ctl.Edit to be reported; they differ only in
		// which sibling must stay unreported.
		assertReported(scan("csharp_coded.xml"), "Ctl.Edit", "Ctl.EditSome");
	}

	@Test
	@Timeout(120)
	void aPageUpdateModelFromATaintedFormValueProviderIsReportedAndNoOtherCall() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Binding.Go", "Binding.Some");
	}

	@Test
	@Timeout(120)
	void aBinaryFormatterWhoseLocalHasItsBinderSetIsNotReportedByBinaryDeserializeRule() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Formats.Go", "Formats.Bound");
	}

	@Test
	@Timeout(120)
	void aBinaryFormatterWhoseLocalHasItsBinderSetIsNotReportedByDeserializeRule() throws Exception {
		// This test has the same expectation as the one above, but under the rule file that holds
		// DeserializeRule.
		assertReported(scan("csharp_deserialize.xml"), "Formats.Go", "Formats.Bound");
	}

	@Test
	@Timeout(120)
	void aWriteOnATextTemplatingClassCarriesItsArgumentIntoTheTemplate() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Templates.WriteGo", "Templates.WriteSome");
	}

	@Test
	@Timeout(120)
	void theTransformTextOfATextTemplatingClassCarriesItsReceiver() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Templates.TransformGo", "Templates.TransformSome");
	}

	@Test
	@Timeout(120)
	void settingsThatParseTheDtdAreNotCleansedByXmlDtdParseRule() throws Exception {
		assertReported(scan("csharp_dtdparse.xml"), "Cases.DtdParse", "Cases.DtdProhibit");
	}

	@Test
	@Timeout(120)
	void settingsThatParseTheDtdAreCleansedByDtdProcessingRule() throws Exception {
		// This mirrors the test above: the same two functions are checked, with reported and
		// unreported swapped under the other rule file.
		assertReported(scan("csharp_dtdprocessing.xml"), "Cases.DtdProhibit", "Cases.DtdParse");
	}

	@Test
	@Timeout(120)
	void aFieldOfASerializableTypeReadInItsDeserializationCallbackIsASource() throws Exception {
		assertReported(scan("csharp_coded.xml"), "Saved.OnDeserialization", "Unsaved.OnDeserialization");
	}

	@Test
	@Timeout(120)
	void theSetterOfAnEntityKeyIsASink() throws Exception {
		String result = scan("csharp_coded.xml");
		assertReported(result, "Cases.SetEdmKey", "Cases.SetEdmPlain", "Cases.SetColumnPlain");
		// With no unreported names given, this call only checks that SetColumnKey is reported.
		assertReported(result, "Cases.SetColumnKey");
	}

	@Test
	@Timeout(120)
	void anEntityRelationshipGetterCarriesItsReceiverAndNoOtherGetterDoes() throws Exception {
		// NameAfterOrder calls OrderFlow, so it is analysed after the rule was asked about Order.get_Customer.
		assertReported(scan("csharp_coded.xml"), "Cases.OrderFlow", "Cases.NameAfterOrder");
	}
}
