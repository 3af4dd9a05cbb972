/*
 * Checks taint tracking from a console read to Process.Start in one C# file, with and without the
 * cleanse rule. scan writes the given rule text to dir/csharp_taint.xml, copies the source beside
 * it, and returns result.xml. The first test uses the rule file as it is. The second cuts the file
 * at a marker comment, dropping every rule after it.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: the rules of jobs/taint/csharp_taint.xml on Demo/Cmd.cs (source/result/0). Run passes Console.ReadLine() to
 * Process.Start directly, Safe through HttpUtility.HtmlEncode, Indirect through its own Exec(string).
 */
class TaintFlowTest {

	private static final String DATA = "src/test/resources/jobs/taint/";

	@TempDir
	Path dir;

	private String scan(String rules) throws Exception {
		// The rule file is written into dir itself, outside the dir/source tree that the copy
		// fills.
		Path ruleFile = Files.writeString(dir.resolve("csharp_taint.xml"), rules);
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", ruleFile.toString(), "-config",
				new File(DATA + "taint_config.xml").getAbsolutePath());
		return run.resultXml;
	}

	@Test
	void aSourceReachingASinkIsReportedWithItsTraceAndNotThroughTheCleanse() throws Exception {
		String result = scan(Files.readString(Path.of(DATA + "csharp_taint.xml")));
		// Two issues are expected, Run and Indirect; Safe's path goes through HtmlEncode and must
		// not be reported.
		assertTrue(result.contains("<BugInstances numSum=\"2\">"), result);
		// Run: s = ReadLine() at line 4 reaches Process.Start(s) at line 5.
		assertTrue(result.contains("<Engine>dataflow</Engine>\n      <SourceTags>console</SourceTags>\n      <BugDetailsInfo path=\"Demo/Cmd.cs\" lineStart=\"5\" lineEnd=\"5\""
				+ " columnStart=\"5\" columnEnd=\"40\" function=\"Demo.Cmd.Run\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Cmd.cs\" lineStart=\"4\" lineEnd=\"4\" columnStart=\"5\" columnEnd=\"40\"/>\n"
				+ "          <TraceInfo keyName=\"s\" type=\"赋值\" path=\"Demo/Cmd.cs\" lineStart=\"4\""), result);
		// The trace must also hold the entry into Process.Start with s as its argument.
		assertTrue(result.contains("keyName=\"s System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\" path=\"Demo/Cmd.cs\" lineStart=\"5\""), result);
		// Indirect: u = ReadLine() at line 13 is passed to Exec, whose parameter reaches Process.Start at line 17.
		assertTrue(result.contains("lineStart=\"17\" lineEnd=\"17\" columnStart=\"5\" columnEnd=\"40\" function=\"Demo.Cmd.Exec\">\n"
				+ "        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Cmd.cs\" lineStart=\"13\" lineEnd=\"13\" columnStart=\"5\" columnEnd=\"40\"/>\n          <TraceInfo keyName=\"u\" type=\"赋值\" path=\"Demo/Cmd.cs\" lineStart=\"13\""), result);
		// Issues are reported under the function holding the sink, so Indirect's appears as Exec
		// and nothing appears for Safe.
		assertFalse(result.contains("function=\"Demo.Cmd.Safe\""), result);
	}

	@Test
	void withoutTheCleanseThePassthroughCarriesTheTaintToTheSink() throws Exception {
		String rules = Files.readString(Path.of(DATA + "csharp_taint.xml"));
		// Everything from the marker comment on is dropped and a closing </Rules> appended. If the
		// marker is absent, indexOf gives -1 and substring throws.
		String result = scan(rules.substring(0, rules.indexOf("  <!-- ...less")) + "</Rules>\n");
		// Safe: s (line 8) passes through HtmlEncode into t (line 9), which reaches Process.Start(t) at line 10.
		assertTrue(result.contains("<BugInstances numSum=\"3\">"), result);
		// Safe becomes the third issue, with its trace running from s through t.
		assertTrue(result.contains("function=\"Demo.Cmd.Safe\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Cmd.cs\" lineStart=\"8\" lineEnd=\"8\" columnStart=\"5\" columnEnd=\"40\"/>\n"
				+ "          <TraceInfo keyName=\"s\" type=\"赋值\" path=\"Demo/Cmd.cs\" lineStart=\"8\""), result);
		assertTrue(result.contains("keyName=\"t\" type=\"赋值\" path=\"Demo/Cmd.cs\" lineStart=\"9\""), result);
	}
}
