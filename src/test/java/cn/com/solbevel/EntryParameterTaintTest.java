package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6, an entry method's parameter: jobs/entryparam/csharp_entryparam.xml gives parameter 0 of the action Demo.Ctl.Index the
 * tag its sink checks; Index passes it to Process.Start (jobs/entryparam/result/0).
 */
class EntryParameterTaintTest {

	@TempDir
	Path dir;

	@Test
	void anEntryMethodsParameterReachingASinkIsReported() throws Exception {
		String data = "src/test/resources/jobs/entryparam/";
		ScanRun.Result run = ScanRun.scanCopy(dir, data, "-rule", new File(data + "csharp_entryparam.xml").getAbsolutePath(), "-config",
				new File("src/test/resources/jobs/taint/taint_config.xml").getAbsolutePath());
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		assertTrue(run.resultXml.contains("<SourceTags>web</SourceTags>"), run.resultXml);
		assertTrue(run.resultXml.contains("lineStart=\"4\" lineEnd=\"4\" columnStart=\"40\" columnEnd=\"43\" function=\"Demo.Ctl.Index\">"),
				run.resultXml);
	}
}
