package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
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
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File("examples/source"), source.toFile());
		Path home = Files.createDirectories(dir.resolve("home"));
		Path zip = dir.resolve("out.zip");
		ScanRun.Result run = ScanRun.scan(home, "-sourcePath", source.toString(), "-resultPath", zip.toString(),
				"-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath(),
				"-config", new File("examples/config/example_config.xml").getAbsolutePath());
		assertEquals(0, run.status, run.out);

		try (ZipFile result = new ZipFile(zip.toFile())) {
			assertNotNull(result.getEntry("index.xml"));
			assertNotNull(result.getEntry("result/0"));
		}
		// Cleanup() calls System.GC.Collect() at line 9; Main's Pool.Collect() is not flagged.
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		assertTrue(run.resultXml.contains("function=\"Demo.Greeter.Cleanup\"") && run.resultXml.contains("lineStart=\"9\""), run.resultXml);
		assertTrue(Files.exists(home.resolve("logs/SkyCSharp-scan1.log")));
	}
}
