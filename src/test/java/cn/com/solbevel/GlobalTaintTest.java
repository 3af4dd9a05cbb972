package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6 through a global: the rules of jobs/taint on Demo/Relay.cs (jobs/global/result/0). Keep stores Console.ReadLine() in
 * the static field last; Use, another function, passes last to Process.Start.
 */
class GlobalTaintTest {

	@TempDir
	Path dir;

	@Test
	void aSourceStoredInAStaticFieldReachesASinkInAnotherFunction() throws Exception {
		String taint = "src/test/resources/jobs/taint/";
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/global", "-rule",
				new File(taint + "csharp_taint.xml").getAbsolutePath(), "-config", new File(taint + "taint_config.xml").getAbsolutePath());
		// Use: the read of last at line 9 takes the taint Keep wrote at line 6.
		assertTrue(run.resultXml.contains("lineStart=\"9\" lineEnd=\"9\" columnStart=\"7\" columnEnd=\"40\" function=\"Demo.Relay.Use\">\n"
				+ "        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Relay.cs\" lineStart=\"6\" lineEnd=\"6\" columnStart=\"7\" columnEnd=\"40\"/>\n          <TraceInfo keyName=\"last\" type=\"赋值\" path=\"Demo/Relay.cs\" lineStart=\"6\""),
				run.resultXml);
		assertTrue(run.resultXml.contains("keyName=\"last System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\""
				+ " path=\"Demo/Relay.cs\" lineStart=\"9\""), run.resultXml);
		assertFalse(run.log.contains("IllegalStateException"), run.log);
	}
}
