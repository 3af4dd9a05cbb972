/*
 * Scans the flow sample once, before all tests, with two rule files and two configs. Each finding
 * in the result XML is turned into a "category function:line" string, and each test compares the
 * findings of one category with an exact set. One further test runs its own scan over the halt
 * sample.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program tree's branches, loops and returns, as the control-flow rule walks their paths (the lock rule of jobs/semantic) and a
 * structural check their bodies (GC.Collect of the example rules). One scan of jobs/parts/flow, where each function calls
 * Monitor.Enter(o) and then Monitor.Exit(o): Partial only when if (c) holds, Both on either branch of if (c) ... else ..., Early after
 * an if (c) return;, Looped in the body of while (c). Both's else block and Looped's loop also call GC.Collect().
 */
class ControlFlowBranchesTest {

	@TempDir
	static Path dir;

	/** Each finding's category id (last digits), function and line. */
	static Set<String> findings = new TreeSet<>();

	@BeforeAll
	static void scan() throws Exception {
		String semantic = new File("src/test/resources/jobs/semantic").getAbsolutePath(), examples = new File("examples").getAbsolutePath();
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/parts/flow", "-rule", semantic + "/csharp_semantic.xml", "-rule",
				examples + "/rules/csharp_example.xml", "-config", semantic + "/config.xml", "-config", examples + "/config/example_config.xml");
		// The id's leading 030000 is cut off. The lazy .*? with DOTALL reaches the first lineStart
		// after the id, and [^>]* keeps the function attribute in the same tag as that lineStart.
		Matcher finding = Pattern.compile("Categories id=\"030000(\\d+)\".*?lineStart=\"(\\d+)\"[^>]*function=\"([^\"]*)\"", Pattern.DOTALL)
				.matcher(run.resultXml);
		while (finding.find()) {
			findings.add(finding.group(1) + " " + finding.group(3) + ":" + finding.group(2));
		}
	}

	private static Set<String> of(String category) {
		// Filters by a prefix on the category digits, which come first in each string.
		return findings.stream().filter(finding -> finding.startsWith(category)).collect(Collectors.toSet());
	}

	@Test
	void aLockLeftOnSomePathIsFlaggedAtItsEnterAndOneReleasedOnEveryPathIsNot() {
		// Both is absent because it releases the lock on both branches, so any finding for it
		// would fail the equality.
		assertEquals(Set.of("30000002 Demo.Gate.Partial:4", "30000002 Demo.Gate.Early:12", "30000002 Demo.Gate.Looped:17"),
				of("30000002"));
	}

	@Test
	void aStructuralCheckSeesTheCallsInAnElseBlockAndALoop() {
		// Partial and Early are absent because neither makes a GC.Collect call.
		assertEquals(Set.of("20000001 Demo.Gate.Both:9", "20000001 Demo.Gate.Looped:18"), of("20000001"));
	}

	/**
	 * A ControlflowMethod rule names a method that never returns (jobs/halt: Shop.Env.Halt): the query string reaches Response.Write
	 * in Raw, but not in Go, where Halt() stands between them; the scan ends. A function that calls it through other project
	 * functions counts as one too (Shop.Deep): Go calls Stop, Stop calls Stop2, Stop2 calls Env.Halt(); Raw calls Note, which
	 * calls Env.Log().
	 */
	@Test
	@Timeout(120)
	void aSinkAfterACallThatNeverReturnsDirectlyOrTwoLevelsDownIsNotReported(@TempDir Path own) throws Exception {
		// This test takes its own temporary directory as a parameter, apart from the static one
		// that the flow scan uses.
		String halt = "src/test/resources/jobs/halt";
		String result = ScanRun.scanCopy(own, halt, "-rule", halt + "/csharp_halt.xml", "-config", halt + "/config.xml").resultXml;
		assertTrue(result.contains("function=\"Shop.Jump.Raw\""), result);
		assertFalse(result.contains("function=\"Shop.Jump.Go\""), result);
		assertTrue(result.contains("function=\"Shop.Deep.Raw\""), result);
		assertFalse(result.contains("function=\"Shop.Deep.Go\""), result);
	}
}
