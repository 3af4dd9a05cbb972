/*
 * The first test scans the multi-file scan source with the Gen folder excluded. It checks the two
 * instances, the log lines for the skipped file and the broken line, and the index and three
 * result entries in the zip. The second test scans an empty folder given only source and result
 * paths, and expects a zip holding a result.xml with no instances.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: a scan of units for several classes in two files of SerializableFiles/ (jobs/scan/source). part1 holds Demo/A.cs and then a
 * broken line, part2 a unit without bugDetailBeans (Demo/Half.cs), Demo/B.cs, Gen/Skipped.cs (left out by -excludedDir Gen) and an
 * AssemblyInfo.cs; each class calls GC.Collect() once.
 */
class ScanInputTest {

	@TempDir
	Path dir;

	@Test
	void unitsOfBothFilesAreScannedAndTheZipHoldsResultIndexAndSources() throws Exception {
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/scan/source", "-rule", "examples/rules/csharp_example.xml",
				"-config", "examples/config/example_config.xml", "-excludedDir", "Gen");

		// Two instances: only A and B remain of the classes calling GC.Collect(), once the
		// excluded file, the unit without bugDetailBeans and AssemblyInfo.cs give none.
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"2\">"), run.resultXml);
		assertTrue(run.resultXml.contains("path=\"Demo/A.cs\" lineStart=\"3\""), run.resultXml);
		assertTrue(run.resultXml.contains("path=\"Demo/B.cs\" lineStart=\"4\""), run.resultXml);
		assertFalse(run.resultXml.contains("Skipped") || run.resultXml.contains("Half") || run.resultXml.contains("AssemblyInfo"));
		assertTrue(run.log.contains("文件Gen/Skipped.cs跳过不检测"), run.log);
		assertTrue(run.log.contains("SerializableFiles/part1,syntax error"), run.log);
		try (ZipFile result = new ZipFile(dir.resolve("out.zip").toFile())) {
			assertNotNull(result.getEntry("index.xml"));
			// Entries result/0 to result/2 must all exist; the loop does not check whether a
			// result/3 exists too.
			for (int i = 0; i < 3; i++) {
				assertNotNull(result.getEntry("result/" + i));
			}
		}
	}

	@Test
	void aSourceWithoutUnitsOrIndexGivesAnEmptyResultInTheZipNamedWithItsSuffix() throws Exception {
		Path source = Files.createDirectories(dir.resolve("empty"));
		ScanRun.Result run = ScanRun.scan(Files.createDirectories(dir.resolve("home")), "-sourcePath", source.toString(),
				"-resultPath", dir.resolve("out").toString());
		assertEquals(0, run.status, run.out);
		assertTrue(run.log.contains("目录不存在：") && run.log.contains("empty/SerializableFiles"), run.log);
		try (ZipFile result = new ZipFile(dir.resolve("out.zip").toFile())) {
			String xml = new String(result.getInputStream(result.getEntry("result.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml.contains("<BugInstances numSum=\"0\">"), xml);
			assertNotNull(result.getEntry("index.xml"));
		}
	}
}
