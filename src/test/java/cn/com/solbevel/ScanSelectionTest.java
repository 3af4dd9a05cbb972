/*
 * Checks that file exclusions and change lists narrow which C# files get reported, judged by the
 * finding count and the paths in result.xml. Each test scans a fresh copy of the same source with
 * the example rule and config, in a subfolder named after its first option.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 9: -excludeFile (Ant patterns) and -excludedDir (folders) leave files out; -changeFilesData scans only the files its
 * CreateFiles and UpdateFiles list. The input (jobs/scan/source) has GC.Collect() calls in Demo/A.cs, Demo/B.cs and Gen/Skipped.cs.
 */
class ScanSelectionTest {

	@TempDir
	Path dir;

	/**
	 * options[0] names the run's folder, so every call needs at least one option.
	 */
	private ScanRun.Result scan(String... options) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-rule", "examples/rules/csharp_example.xml", "-config",
				"examples/config/example_config.xml"));
		args.addAll(Arrays.asList(options));
		return ScanRun.scanCopy(dir.resolve(options[0]), "src/test/resources/jobs/scan/source", args.toArray(new String[0]));
	}

	@Test
	void excludedFilesAndFoldersAreLeftOut() throws Exception {
		// With B.cs and the Gen folder left out, only A.cs keeps its finding, so the total is 1.
		ScanRun.Result run = scan("-excludeFile", "**/B.cs", "-excludedDir", "\\Gen");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">") && run.resultXml.contains("path=\"Demo/A.cs\""), run.resultXml);
	}

	@Test
	@Timeout(120)
	void patternsListedWithASpaceAfterTheCommaAreLeftOutToo() throws Exception {
		// Each list starts with an entry that matches nothing, so the count stays at 1 only if the
		// entry after the comma and space is still applied.
		ScanRun.Result run = scan("-excludeFile", "**/X.cs, **/B.cs", "-excludedDir", "Old, Gen");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">") && run.resultXml.contains("path=\"Demo/A.cs\""), run.resultXml);
	}

	@Test
	void aChangeListLimitsTheScanToTheFilesItCreatesOrUpdates() throws Exception {
		// Two findings are expected, Gen/Skipped.cs and Demo/B.cs, and the log must carry the
		// message naming Demo/A.cs.
		ScanRun.Result run = scan("-changeFilesData", new File("src/test/resources/jobs/scan/changes.xml").getAbsolutePath());
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"2\">"), run.resultXml);
		assertTrue(run.resultXml.contains("path=\"Gen/Skipped.cs\"") && run.resultXml.contains("path=\"Demo/B.cs\""), run.resultXml);
		assertTrue(run.log.contains("文件Demo/A.cs跳过不检测"), run.log);
	}
}
