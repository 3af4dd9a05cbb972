/*
 * Scans a copy of examples/source with the example rule and config files. It opens out.zip to
 * check its index and first result entry, checks the single GC.Collect instance in the result XML,
 * and checks for the numbered scan log under home/logs.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SkyCSharp.runScan behind the licence check (ScanRun) on the example front-end output: a GC.Collect() call and a safe Collect().
 */
class ScanBehindLicenceTest {

	@TempDir
	Path dir;

	@Test
	void aScanFlagsGcCollectAndWritesTheResultZip() throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, "examples/source", "-rule", "examples/rules/csharp_example.xml",
				"-config", "examples/config/example_config.xml");

		// out.zip and home are both under dir, where scanCopy places them.
		try (ZipFile result = new ZipFile(dir.resolve("out.zip").toFile())) {
			assertNotNull(result.getEntry("index.xml"));
			assertNotNull(result.getEntry("result/0"));
		}
		// Cleanup() calls System.GC.Collect() at line 9; Main's Pool.Collect() is not flagged.
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		assertTrue(run.resultXml.contains("function=\"Demo.Greeter.Cleanup\"") && run.resultXml.contains("lineStart=\"9\""), run.resultXml);
		assertTrue(Files.exists(dir.resolve("home/logs/SkyCSharp-scan1.log")));
	}
}
