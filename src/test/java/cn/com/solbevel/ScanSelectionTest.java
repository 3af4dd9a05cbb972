package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 9: -excludeFile (Ant patterns) and -excludedDir (folders) leave files out; -changeFilesData scans only the files its
 * CreateFiles and UpdateFiles list. The input (jobs/scan/source) has GC.Collect() calls in Demo/A.cs, Demo/B.cs and Gen/Skipped.cs.
 */
class ScanSelectionTest {

	@TempDir
	Path dir;

	private ScanRun.Result scan(String... options) throws Exception {
		Path run = Files.createDirectories(dir.resolve(options[0]));
		FileUtils.copyDirectory(new File("src/test/resources/jobs/scan/source"), run.resolve("source").toFile());
		List<String> args = new ArrayList<>(Arrays.asList("-sourcePath", run.resolve("source").toString(), "-resultPath",
				run.resolve("out.zip").toString(), "-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath(), "-config",
				new File("examples/config/example_config.xml").getAbsolutePath()));
		args.addAll(Arrays.asList(options));
		ScanRun.Result result = ScanRun.scan(Files.createDirectories(run.resolve("home")), args.toArray(new String[0]));
		assertEquals(0, result.status, result.out);
		return result;
	}

	@Test
	void excludedFilesAndFoldersAreLeftOut() throws Exception {
		ScanRun.Result run = scan("-excludeFile", "**/B.cs", "-excludedDir", "\\Gen");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">") && run.resultXml.contains("path=\"Demo/A.cs\""), run.resultXml);
	}

	@Test
	void aChangeListLimitsTheScanToTheFilesItCreatesOrUpdates() throws Exception {
		ScanRun.Result run = scan("-changeFilesData", new File("src/test/resources/jobs/scan/changes.xml").getAbsolutePath());
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"2\">"), run.resultXml);
		assertTrue(run.resultXml.contains("path=\"Gen/Skipped.cs\"") && run.resultXml.contains("path=\"Demo/B.cs\""), run.resultXml);
		assertTrue(run.log.contains("文件Demo/A.cs跳过不检测"), run.log);
	}
}
