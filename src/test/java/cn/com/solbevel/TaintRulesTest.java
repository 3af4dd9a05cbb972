/*
 * Scans with the jobs/taint rule file and a config given as text, checking result.xml for a
 * trusted source tag, a value kept in a field and the coded cleanses. scan writes the config into
 * the temp directory so a test can edit the shared taint_config.xml first. The cleanse test calls
 * ScanRun.scanCopy itself because it needs its own rule file.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The taint rules of jobs/taint (Console.ReadLine's tag console reaching Process.Start) where TaintFlowTest does not take them: a
 * trusted source tag, a value kept in a field of this (jobs/parts/field: Hold passes this.held to the sink, Other this.name),
 * and the coded cleanses bound by id as CleanseStructural (jobs/cleanse).
 */
class TaintRulesTest {

	private static final String DATA = "src/test/resources/jobs/taint/";

	@TempDir
	Path dir;

	/**
	 * Each call overwrites dir/config.xml, so the file holds only the latest scan's config; the
	 * rule file is always csharp_taint.xml.
	 */
	private String scan(String source, String config) throws Exception {
		Path configFile = Files.writeString(dir.resolve("config.xml"), config);
		ScanRun.Result run = ScanRun.scanCopy(dir, source, "-rule", new File(DATA + "csharp_taint.xml").getAbsolutePath(), "-config",
				configFile.toString());
		return run.resultXml;
	}

	@Test
	void aSourceWhoseTagTheConfigTrustsIsNoSource() throws Exception {
		String config = Files.readString(Path.of(DATA + "taint_config.xml"));
		// The TrustedSources block goes right after </BugInfos>; a config without that tag would
		// be left unchanged and trust nothing.
		String result = scan(DATA + "source", config.replace("</BugInfos>", "</BugInfos><TrustedSources><Source>console</Source></TrustedSources>"));
		assertTrue(result.contains("<BugInstances numSum=\"0\">"), result);
	}

	@Test
	void aFieldCarriesTheTaintOfWhatWasStoredInItAndNoOtherField() throws Exception {
		String result = scan("src/test/resources/jobs/parts/field", Files.readString(Path.of(DATA + "taint_config.xml")));
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("lineStart=\"6\" lineEnd=\"6\" columnStart=\"7\" columnEnd=\"50\" function=\"Demo.Relay.Hold\">\n"
				+ "        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\" type=\"方法调用-返回\" path=\"Demo/Relay.cs\" lineStart=\"5\" lineEnd=\"5\" columnStart=\"7\" columnEnd=\"50\"/>\n          <TraceInfo keyName=\"held\" type=\"赋值\" path=\"Demo/Relay.cs\" lineStart=\"5\""), result);
	}

	@Test
	@Timeout(120)
	void theCodedCleansesTakeTheTagOffAStartsWithReceiverAndAPageInspectorArgument() throws Exception {
		String cleanse = "src/test/resources/jobs/cleanse/";
		String result = ScanRun.scanCopy(dir, cleanse, "-rule", new File(cleanse + "csharp_cleanse.xml").getAbsolutePath(), "-config",
				new File(DATA + "taint_config.xml").getAbsolutePath()).resultXml;
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("lineStart=\"10\" lineEnd=\"10\" columnStart=\"7\" columnEnd=\"44\" function=\"Demo.Check.Raw\""), result);
	}
}
