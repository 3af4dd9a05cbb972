package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6, a source passed straight to a sink: jobs/taint's rules on Demo/Direct.cs (jobs/direct/result/0), where Run calls
 * Process.Start(Console.ReadLine()).
 */
class DirectSourceTaintTest {

	@TempDir
	Path dir;

	@Test
	void aSourceCallPassedStraightToTheSinkIsReportedFromTheSourceCall() throws Exception {
		String taint = "src/test/resources/jobs/taint/";
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/direct", "-rule",
				new File(taint + "csharp_taint.xml").getAbsolutePath(), "-config", new File(taint + "taint_config.xml").getAbsolutePath());
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		assertTrue(run.resultXml.contains("function=\"Demo.Direct.Run\">\n        <InstanceTraceInfo>\n"
				+ "          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Direct.cs\" lineStart=\"4\""),
				run.resultXml);
		assertTrue(run.resultXml.contains("System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\" path=\"Demo/Direct.cs\" lineStart=\"4\""),
				run.resultXml);
	}
}
