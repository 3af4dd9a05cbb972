/*
 * scan copies examples/source and scans it with the example rule into the given home folder,
 * failing on a nonzero status. The first test reads the log: the progress percentages, the start,
 * end and interval sections parsed by times, an engine message, the default thread count, and the
 * cache folder left empty. The second sets ThreadCount=1 in home/config, then checks that no pool
 * thread numbered 2 to 9 logs and that the thread count line is absent.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 10 and -threadCount's setting: the log under Engine_Home/logs, its progress and timings, the cache folders after a scan, and
 * the thread count that the pools take from the engine config.
 */
class ScanLogTest {

	@TempDir
	Path dir;

	private ScanRun.Result scan(Path home) throws Exception {
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File("examples/source"), source.toFile());
		ScanRun.Result run = ScanRun.scan(home, "-sourcePath", source.toString(), "-resultPath", dir.resolve("out.zip").toString(),
				"-rule", new File("examples/rules/csharp_example.xml").getAbsolutePath());
		assertEquals(0, run.status, run.out);
		return run;
	}

	@Test
	void theLogHoldsProgressTimingsAndEngineMessagesAndTheCacheIsGone() throws Exception {
		Path home = Files.createDirectories(dir.resolve("home"));
		String log = scan(home).log;

		// progress only rises, and ends where the result phase starts
		double last = 0;
		Matcher progress = Pattern.compile("progress:([0-9.]+)%").matcher(log);
		while (progress.find()) {
			// The comparison is strict, so a repeated percentage fails the test just as a falling
			// one does.
			assertTrue(Double.parseDouble(progress.group(1)) > last, log);
			last = Double.parseDouble(progress.group(1));
		}
		// assertEquals on doubles is exact, so the last progress value must parse to exactly 99.0.
		assertEquals(99.0, last, log);
		// each phase's interval is its end less its start
		String[] sections = log.split("开始时间记录:|结束时间记录:|间隔时间记录:");
		Map<String, Long> starts = times(sections[1]), ends = times(sections[2]), intervals = times(sections[3]);
		assertTrue(intervals.containsKey("RULE") && intervals.containsKey("FIRST") && intervals.containsKey("RESULT_FIRST"), log);
		// For a phase logged with start RULE:120 and end RULE:450, the interval section must read
		// RULE:330.
		intervals.forEach((phase, interval) -> assertEquals(ends.get(phase) - starts.get(phase), interval, phase));
		assertTrue(log.contains("检测耗时:"), log);
		// the engine's own messages (ProjectLogger) reach the log, and the default thread count is logged
		assertTrue(log.contains("Completing call graph"), log);
		// The default is the processor count divided by four, less one, but at least 4. For
		// example, 32 processors give 7 and 8 processors give 4.
		assertTrue(log.contains("引擎使用的线程数量:" + Math.max(Runtime.getRuntime().availableProcessors() / 4 - 1, 4)), log);
		// the scan's cache folder is gone at the end
		assertArrayEquals(new String[0], home.resolve("cache/SkyCSharp").toFile().list());
	}

	@Test
	void theEngineConfigThreadCountSizesThePools() throws Exception {
		Path home = Files.createDirectories(dir.resolve("home/config"));
		Files.writeString(home.resolve("SkyCSharp_Config.properties"), "ThreadCount=1\n");
		String log = scan(home.getParent()).log;
		assertTrue(log.contains("[NstTransformer-thread-1]"), log);
		// No thread of these three pools with a number starting 2 to 9 may appear once ThreadCount
		// is 1.
		assertFalse(Pattern.compile("\\[(NstTransformer|ConstantPropagation\\.Initial|StructuralAnalyzer)-thread-[2-9]").matcher(log).find(), log);
		assertFalse(log.contains("引擎使用的线程数量"), log);
	}

	private static Map<String, Long> times(String section) {
		Map<String, Long> times = new HashMap<>();
		// Reads each " - NAME:number" entry of a section, so " - FIRST:42" maps FIRST to 42. A
		// name repeated within one section keeps its last value.
		Matcher line = Pattern.compile(" - ([A-Z_]+):(\\d+)").matcher(section);
		while (line.find()) {
			times.put(line.group(1), Long.parseLong(line.group(2)));
		}
		return times;
	}
}
