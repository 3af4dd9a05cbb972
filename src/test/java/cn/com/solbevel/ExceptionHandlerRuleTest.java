package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExceptionHandlerRule (bug id 03000020000108), then NullRefCatchRule (101), each bound by a Structural rule of
 * jobs/exceptions/exceptions.xml, scan Shop/Home.cs (source/result/0).
 */
class ExceptionHandlerRuleTest {

	private static final String DATA = "src/test/resources/jobs/exceptions/";

	/** A BugInstance's check (the last digits of its bug id), line and function. */
	private static final Pattern FINDING = Pattern.compile("Categories id=\"03000020000(\\d+)\".*?lineStart=\"(\\d+)\".*?function=\"([^\"]*)\"",
			Pattern.DOTALL);

	@TempDir
	Path dir;

	@Test
	void genericCatchIsFlaggedOutsideEventHandlersAndUnlessRethrown() throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", new File(DATA + "exceptions.xml").getAbsolutePath(),
				"-config", new File(DATA + "exceptions_config.xml").getAbsolutePath());
		Set<String> findings = FINDING.matcher(run.resultXml).results().map(finding -> finding.group(1) + " " + finding.group(3) + ":"
				+ finding.group(2)).collect(Collectors.toCollection(TreeSet::new));
		// Not flagged: catch (Exception) in the event handler Page_Load(object, EventArgs) (line 5) and in Retry, which rethrows (20).
		assertEquals(new TreeSet<>(Set.of(
				"101 Shop.Home.Page_Load:7", // NullRefCatchRule still checks Page_Load after ExceptionHandlerRule
				"108 Shop.Home.Run:11", // void Run() is no event handler
				"108 Shop.Home.Name:15", // a method that returns a value
				"108 Shop.Home.OnClick:25")), // a sender type the unit does not declare
				findings, run.resultXml);
		assertFalse(run.log.contains("ERROR [StructuralAnalyzer"), run.log);
	}
}
