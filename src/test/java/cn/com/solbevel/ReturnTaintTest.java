package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6 through a return: the rules of jobs/taint on Demo/Ret.cs (jobs/return/result/0). Get returns Console.ReadLine(); Run
 * passes Get() to Process.Start.
 */
class ReturnTaintTest {

	@TempDir
	Path dir;

	@Test
	void aSourceReturnedByAFunctionReachesTheSinkItsCallerPassesItTo() throws Exception {
		String taint = "src/test/resources/jobs/taint/";
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/return", "-rule",
				new File(taint + "csharp_taint.xml").getAbsolutePath(), "-config", new File(taint + "taint_config.xml").getAbsolutePath());
		// Run: the value Get returns at line 4 reaches Process.Start at line 7.
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		assertTrue(run.resultXml.contains("lineStart=\"7\" lineEnd=\"7\" columnStart=\"40\" columnEnd=\"45\" function=\"Demo.Ret.Run\">\n"
				+ "        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Ret.cs\" lineStart=\"4\" lineEnd=\"4\" columnStart=\"14\" columnEnd=\"39\"/>\n          <TraceInfo keyName=\"return\" type=\"返回\" path=\"Demo/Ret.cs\" lineStart=\"4\""),
				run.resultXml);
		assertTrue(run.resultXml.contains("System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\" path=\"Demo/Ret.cs\""
				+ " lineStart=\"7\""), run.resultXml);
	}
}
