/*
 * Checks Structural rules in two ways. Each test of jobs/structural makes its own scan, while
 * jobs/slips is scanned once in @BeforeAll and its findings are kept in the static set slips for
 * the tests to filter by check. findings turns each BugInstance into "check function:line keyName"
 * through FINDING, so every assertion compares sorted strings. One test rewrites the rule file's
 * match attribute so the same rules bind to aspx.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: seven checks of SecurityRuleRegistry, each bound by a Structural rule of jobs/structural/csharp_structural.xml to a rule set of its
 * own (bug ids 03000020000101-107), scan Shop/Store.cs (source/result/0). Each pattern has a safe twin that is not flagged. Twelve
 * more, bound by jobs/slips/csharp_slips.xml (bug ids 03000020000201-212), share one scan of Demo/Slips.cs (jobs/slips/result/0).
 */
class StructuralChecksTest {

	private static final String DATA = "src/test/resources/jobs/structural/";

	/** A BugInstance's check (the last digits of its bug id), line, function and, where there is one, the key name of its trace. */
	private static final Pattern FINDING = Pattern.compile("Categories id=\"03000020000(\\d+)\".*?lineStart=\"(\\d+)\".*?function=\"([^\"]*)\""
			+ "(?:(?!</BugInstance>).)*?(?:keyName=\"([^\"]*)\"|</BugInstance>)", Pattern.DOTALL);

	@TempDir
	Path dir;

	@TempDir
	static Path slipsDir;

	/** The findings of jobs/slips, as check, function:line and key name. */
	static Set<String> slips;

	@BeforeAll
	@Timeout(120)
	static void scanSlips() throws Exception {
		String data = new File("src/test/resources/jobs/slips").getAbsolutePath();
		ScanRun.Result run = ScanRun.scanCopy(slipsDir, data, "-rule", data + "/csharp_slips.xml", "-config", data + "/slips_config.xml");
		slips = findings(run);
	}

	private static Set<String> findings(ScanRun.Result run) {
		return FINDING.matcher(run.resultXml).results()
				.map(finding -> finding.group(1) + " " + finding.group(3) + ":" + finding.group(2) + " " + finding.group(4))
				.collect(Collectors.toCollection(TreeSet::new));
	}

	private static Set<String> slips(String check) {
		// The trailing space matters: filtering "21" without it would also take entries of 210 and
		// 211.
		return slips.stream().filter(finding -> finding.startsWith(check + " ")).collect(Collectors.toSet());
	}

	private ScanRun.Result scan(File rules) throws Exception {
		// Each test makes one scan into its own dir.
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", rules.getAbsolutePath(), "-config",
				new File(DATA + "structural_config.xml").getAbsolutePath());
		return run;
	}

	@Test
	void eachCheckFlagsItsPatternAndNotItsSafeTwin() throws Exception {
		ScanRun.Result run = scan(new File(DATA + "csharp_structural.xml"));
		Set<String> findings = findings(run);
		// Not flagged: the null password (line 7), Sell with ValidateAntiForgeryToken (12), the catch of InvalidOperationException
		// (17), "AES" (21), CipherMode.CBC (23), the field Title (29) and OrderException (35).
		assertEquals(new TreeSet<>(Set.of(
				"101 Shop.Store.Swallow:15 Swallow", // NullRefCatchRule: catch (NullReferenceException e)
				"102 Shop.Store.Buy:10 Buy", // HttpPostActionChecker: [HttpPost] without [ValidateAntiForgeryToken]
				"103 Shop.Store.init^:6 init^", // HardcodedPasswordRule: dbPassword = "hunter2" in the constructor
				"104 Shop.Store.Ciphers:20 Ciphers", // WeakCipherRule: CryptoConfig.CreateFromName("DES")
				"105 Shop.Store.Ciphers:22 Ciphers", // EcbCipherModeRule: alg.Mode = CipherMode.ECB
				"106 :28 Body", // AllowHtmlRule: the field Body of Review, reported at its declaration
				"107 :32 null")), // NamingSuffixRule: an exception type not named ...Exception (a type has no key name)
				findings, run.resultXml);
	}

	@Test
	void rulesBoundToAspxLeaveCSharpCodeAlone() throws Exception {
		Path rules = dir.resolve("csharp_aspx.xml");
		// Every match="csharp" becomes match="aspx", so all rules bind to aspx, and the expected
		// count on the C# files is zero.
		Files.writeString(rules, Files.readString(Path.of(DATA + "csharp_structural.xml")).replace("match=\"csharp\"", "match=\"aspx\""));
		ScanRun.Result run = scan(rules.toFile());
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"0\">"), run.resultXml);
	}

	@Test
	void weakHashAlgorithmRuleFlagsMd5AndNotAes() {
		assertEquals(Set.of("201 Demo.Slips.Hashes:4 Hashes"), slips("201")); // CryptoConfig.CreateFromName("MD5"), not ("AES") (5)
	}

	@Test
	void wcfSecurityModeRuleFlagsTransportAndNotNone() {
		assertEquals(Set.of("202 Demo.Slips.Modes:8 Modes"), slips("202")); // sec.Mode = BasicHttpSecurityMode.Transport, not .None (9)
	}

	@Test
	void basicHttpSecurityRuleFlagsNoneAndNotTransport() {
		assertEquals(Set.of("203 Demo.Slips.Modes:9 Modes"), slips("203")); // sec.Mode = BasicHttpSecurityMode.None, not .Transport (8)
	}

	@Test
	void updateModelCallRuleFlagsACallWithoutAnIncludeList() {
		assertEquals(Set.of("204 Demo.Slips.Update:12 Update"), slips("204")); // UpdateModel(item), not UpdateModel(item, fields) (13)
	}

	@Test
	void tryUpdateModelAsyncRuleFlagsACallWithoutAnIncludeList() {
		// TryUpdateModelAsync(item), not TryUpdateModelAsync(item, fields) (23)
		assertEquals(Set.of("205 Demo.Core.Update:22 Update"), slips("205"));
	}

	@Test
	void passwordPropertyRuleFlagsAStringPasswordAndNotABoolean() {
		assertEquals(Set.of("206 :27 Password"), slips("206")); // [Required] string Password, not [Required] bool SavePassword (28)
	}

	@Test
	void apiControllerValidationRuleFlagsAnActionThatDoesNotReadIsValid() {
		assertEquals(Set.of("207 Demo.Items.Post:32 Post"), slips("207")); // not Put, which returns ModelState.IsValid (33)
	}

	@Test
	void directoryContextRuleFlagsANullPassword() {
		// new DirectoryContext(DirectoryContextType.Domain, "user", null), not with "s3cret" (17)
		assertEquals(Set.of("208 Demo.Slips.Contexts:16 Contexts"), slips("208"));
	}

	@Test
	void equalityComparerRuleFlagsATypedEqualsWithoutEqualsOfObject() {
		// Pair.Equals(Pair), not Point's Equals(object) (36) nor its Equals(Point) beside it (37)
		assertEquals(Set.of("209 Demo.Pair.Equals:40 Equals"), slips("209"));
	}

	/**
	 * The two findings in Read stay separate because the line is part of each string.
	 */
	@Test
	void permissionCheckRuleFlagsAStaticFieldReadThatNoConstructorSets() {
		// v = unset and v = nulled, which the constructor Perm() only sets to null; not v = set (49), which it sets to "k"
		assertEquals(Set.of("210 Demo.Perm.Read:48 Read", "210 Demo.Perm.Read:50 Read"), slips("210"));
	}

	@Test
	void threadInterruptSwallowRuleFlagsAnEmptyCatchOfThreadInterruptedExceptionOnly() {
		// catch (ThreadInterruptedException e) { }, not catch (InvalidOperationException e) { } (58)
		assertEquals(Set.of("211 Demo.Waits.Wait:56 Wait"), slips("211"));
	}

	@Test
	void passwordAssignmentRuleFlagsAConstantAndNotAParameter() {
		assertEquals(Set.of("212 Demo.Keys.Set:66 Set"), slips("212")); // password = "k", not password = value (65)
	}
}
