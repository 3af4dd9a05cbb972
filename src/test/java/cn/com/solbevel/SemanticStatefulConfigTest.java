package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7: a Semantic, a Controlflow and a Config rule (jobs/semantic/csharp_semantic.xml) scan Demo/Store.cs (source/result/0) and
 * Web.config (source/result/1) and Properties/Settings.settings (source/result/2); then the config rules' other branches
 * (csharp_config_branches.xml); then ResourceDisposalRule (csharp_disposal.xml) on Demo.Lease; then XmlReaderXxeRules
 * (csharp_xxe.xml) on Demo.Feed (source/result/3).
 */
class SemanticStatefulConfigTest {

	private static final String DATA = "src/test/resources/jobs/semantic/";

	/** A BugInstance's bug id (last digit), engine, line and function. */
	private static final Pattern FINDING = Pattern.compile(
			"Categories id=\"0300003000000(\\d)\".*?<Engine>(\\w+)</Engine>.*?lineStart=\"(\\d+)\".*?function=\"([^\"]*)\"", Pattern.DOTALL);

	@TempDir
	Path dir;

	/** result.xml of the last scan. */
	private String resultXml;

	private Set<String> scan(String rules) throws Exception {
		return scan("source", rules);
	}

	private Set<String> scan(String source, String rules) throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + source, "-rule", new File(DATA + rules).getAbsolutePath(), "-config",
				new File(DATA + "config.xml").getAbsolutePath());
		resultXml = run.resultXml;
		return FINDING.matcher(run.resultXml).results()
				.map(finding -> finding.group(1) + " " + finding.group(2) + " " + finding.group(4) + ":" + finding.group(3))
				.collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void eachRuleKindFlagsItsFinding() throws Exception {
		// Not flagged: Balanced, whose Monitor.Enter(o) is followed by Monitor.Exit(o).
		assertEquals(new TreeSet<>(Set.of(
				"1 semantic Demo.Store.Hash:4", // Semantic: MD5.Create()
				"2 controlflow Demo.Store.Locked:7", // Controlflow (LockRules): Monitor.Enter(o) left at the end of the function
				"3 structural compilation:4", // Config: <compilation debug="true">
				"3 structural Value:5")), // Config on a settings file: the Password setting's value
				scan("csharp_semantic.xml"));
		// The lock's trace ends at the end of Locked's body (lines 6 to 8), the return the converter appends.
		assertTrue(resultXml.contains("keyName=\"方法结束\" type=\"方法结束\" path=\"Demo/Store.cs\" lineStart=\"6\" lineEnd=\"8\""), resultXml);
	}

	@Test
	@Timeout(120)
	void aLockThatACalleeReleasesIsNotFlaggedOnceTheCallerIsRevisited() throws Exception {
		// handover: Take's Monitor.Enter(o) is released by Give(o), which calls Monitor.Exit(o); Hold's is not
		assertEquals(Set.of("2 controlflow Demo.Hand.Hold:11"), scan("handover", "csharp_semantic.xml"), resultXml);
	}

	@Test
	void configRulesFlagAnAbsentElementAndEvaluateXPath2() throws Exception {
		// NotPresent: no customErrors, reported at system.web; XPath 2 reported at its reportAt node; the App.config rule finds no file.
		assertEquals(new TreeSet<>(Set.of("3 structural system.web:3", "3 structural compilation:4")), scan("csharp_config_branches.xml"));
	}

	@Test
	@Timeout(120)
	void resourceDisposalRuleFlagsAResourceThatIsNeitherFreedNorReturned() throws Exception {
		// Leak's r = Pool.Take() reaches the end of the function; not Freed's (r.Free()) nor Kept's (return r)
		assertEquals(Set.of("4 controlflow Demo.Lease.Leak:16"), scan("csharp_disposal.xml"), resultXml);
	}

	@Test
	@Timeout(120)
	void readerXxeRuleFlagsAReaderReadWithAResolverAndNotOneWithDtdIgnored() throws Exception {
		// Open sets a new XmlUrlResolver before the read; Closed sets DtdProcessing to 1 (Ignore) and is safe
		assertEquals(Set.of("5 controlflow Demo.Feed.Open:4"), scan("csharp_xxe.xml"), resultXml);
	}

	@Test
	@Timeout(120)
	void readerXxeRuleTakesANullResolverAsSafe() throws Exception {
		// xxenull: Nulled sets the reader's XmlResolver to null before the read; Unset sets none
		assertEquals(Set.of("5 controlflow Demo.Nul.Unset:9"), scan("xxenull", "csharp_xxe.xml"), resultXml);
	}
}
