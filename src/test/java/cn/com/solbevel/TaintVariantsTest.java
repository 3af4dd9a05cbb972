package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6, the ways a value travels: jobs/variants/csharp_variants.xml on Demo/Vary.cs (jobs/variants/result/0). Console.ReadLine()
 * reaches Process.Start through +, through string.Format (a passthrough of every argument), through a local StringBuilder (Append
 * into the receiver, ToString out of it) and through the project function Wrap, which returns its parameter.
 */
class TaintVariantsTest {

	@TempDir
	Path dir;

	@Test
	void aSourceReachesTheSinkThroughOperatorsPassthroughsAndAProjectFunction() throws Exception {
		String data = "src/test/resources/jobs/variants/";
		ScanRun.Result run = ScanRun.scanCopy(dir, data, "-rule", new File(data + "csharp_variants.xml").getAbsolutePath(), "-config",
				new File("src/test/resources/jobs/taint/taint_config.xml").getAbsolutePath());
		String result = run.resultXml;
		assertTrue(result.contains("<BugInstances numSum=\"4\">"), result);
		String[][] flows = { { "6", "Plus", "4" }, { "11", "Format", "9" }, { "16", "Builder", "15" }, { "21", "Wrapped", "20" } };
		for (String[] flow : flows) {
			assertTrue(result.contains("lineStart=\"" + flow[0] + "\" lineEnd=\"" + flow[0] + "\" columnStart=\"7\" columnEnd=\"50\""
					+ " function=\"Demo.Vary." + flow[1] + "\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Vary.cs\" lineStart=\"" + flow[2] + "\" lineEnd=\"" + flow[2] + "\" columnStart=\"7\" columnEnd=\"50\"/>\n          <TraceInfo keyName=\"s\" type=\"赋值\""
					+ " path=\"Demo/Vary.cs\" lineStart=\"" + flow[2] + "\""), result);
		}
	}
}
