package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6, safe functions: the taint rules of jobs/taint on Demo/Cmd.cs of jobs/safe (source/result/0), with a -safe file that declares
 * Demo.Guard.Validate. Run passes Console.ReadLine() to Process.Start; Checked calls Guard.Validate(s) before Process.Start(s).
 */
class SafeFunctionTest {

	private static final String DATA = "src/test/resources/jobs/";

	@TempDir
	Path dir;

	private String scan(String categoryId) throws Exception {
		return scan(categoryId, "safe/source");
	}

	private String scan(String categoryId, String source) throws Exception {
		Path safe = Files.writeString(dir.resolve("safe.xml"), "<SafeFunctions><SafeFunction id=\"" + categoryId + "\"><MethodDefinition>"
				+ "<NamespaceName>Demo</NamespaceName><ClassName>Guard</ClassName><MethodName>Validate</MethodName>"
				+ "</MethodDefinition></SafeFunction></SafeFunctions>");
		Path scanDir = Files.createDirectories(dir.resolve(categoryId));
		return ScanRun.scanCopy(scanDir, DATA + source, "-safe", safe.toString(), "-rule", new File(DATA + "taint/csharp_taint.xml")
				.getAbsolutePath(), "-rule", new File(DATA + "safe/csharp_safe.xml").getAbsolutePath(), "-config",
				new File(DATA + "taint/taint_config.xml").getAbsolutePath(), "-config", new File(DATA + "safe/safe_config.xml").getAbsolutePath())
				.resultXml;
	}

	@Test
	void aFlowWhoseSinkFollowsACallDeclaredSafeForItsCategoryIsNotReported() throws Exception {
		// Declared for command_injection's category: Checked's flow (sink at line 10, after Validate at 9) is dropped, Run's stays.
		String result = scan("03000010000001");
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("function=\"Demo.Cmd.Run\""), result);
		assertFalse(result.contains("function=\"Demo.Cmd.Checked\""), result);
		// Declared for path_traversal's category only: both flows are reported.
		result = scan("03000010000002");
		assertTrue(result.contains("<BugInstances numSum=\"2\">"), result);
		assertTrue(result.contains("lineStart=\"10\" lineEnd=\"10\" columnStart=\"5\" columnEnd=\"40\" function=\"Demo.Cmd.Checked\""), result);
	}

	@Test
	@Timeout(120)
	void aSinkAfterABranchThatMayCallTheSafeFunctionIsStillReported() throws Exception {
		// jobs/safe/branch: Maybe calls Guard.Validate(s) only when c holds, then Process.Start(s) after the if.
		String result = scan("03000010000001", "safe/branch");
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("function=\"Demo.Branch.Maybe\""), result);
	}
}
