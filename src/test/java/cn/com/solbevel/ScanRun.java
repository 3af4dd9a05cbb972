/*
 * Starts a scan in a child JVM and collects what it leaves behind. scan builds a java command that
 * runs this class as main on the test class path, sets Engine_Home, and waits up to 60 s. It then
 * reads the redirected output, the result.xml entry of the zip named by -resultPath, and the log
 * file. main runs in that child: it pairs the arguments into an options map, builds SkyCSharp and
 * its ProjectScan through reflection and setters, and calls runScan. scanCopy wraps scan for tests
 * by copying a source tree, fixing the source and result paths, and requiring exit status 0.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Runs SkyCSharp.runScan in a JVM of its own, behind the licence check: the instance and its context are placed by reflection as
 * configure() leaves them once the licence request has passed (the stand-in never lets it pass). The options are configure()'s:
 * -sourcePath, -resultPath, -rule and -config (repeatable), -excludeFile, -excludedDir, -changeFilesData, -checkModel, -safe, -mode.
 */
final class ScanRun {

	/** What one scan left: its exit status, its output, result.xml from the zip (null when no zip) and the log under Engine_Home/logs. */
	static final class Result {
		int status;
		String out;
		/**
		 * Stays null when no file exists at the -resultPath value.
		 */
		String resultXml;
		String log;
	}

	private ScanRun() {
	}

	/**
	 * Runs in the child JVM that scan starts, so the status it ends with becomes Result.status.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, List<String>> options = new LinkedHashMap<>();
		// Arguments are read as name and value pairs, and the first character of each name is
		// dropped. A trailing name with no value is ignored, and a repeated name appends, so
		// "-rule a -rule b" gives rule=[a, b].
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.computeIfAbsent(args[i].substring(1), key -> new ArrayList<>()).add(args[i + 1]);
		}
		// setAccessible lets the call through whatever access the constructor declares. The
		// (Object) cast passes args as the single String[] argument instead of letting varargs
		// spread it.
		Constructor<SkyCSharp> constructor = SkyCSharp.class.getDeclaredConstructor(String[].class);
		constructor.setAccessible(true);
		SkyCSharp sky = constructor.newInstance((Object) args);
		// instance is set before checkEnvironment and runScan, so anything that reads this static
		// field during the scan gets this object.
		Field instance = SkyCSharp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, sky);
		Method checkEnvironment = SkyCSharp.class.getDeclaredMethod("checkEnvironment");
		checkEnvironment.setAccessible(true);
		checkEnvironment.invoke(sky);
		// The logger is named scan1, which is why scan reads logs/SkyCSharp-scan1.log.
		sky.initLogger("scan1");
		// sourcePath and resultPath must be given: without either one, options.get returns null
		// and main ends with a NullPointerException before any scan.
		ProjectScan context = new ProjectScan(options.get("sourcePath").get(0));
		context.setOutputDir("4");
		context.setScanWebInf(true);
		context.setProjectPath("scan1");
		context.setProjectName(options.get("resultPath").get(0));
		context.setReportDir("http://127.0.0.1:1");
		context.setJavaHome("token");
		// An absent -rule or -config reaches the setter as null through array, not as an empty
		// array.
		context.setExcludePatterns(array(options.get("rule")));
		// When -mode is absent, or CodeLookup.lookup returns null for its value, BUG is used.
		IssueCategory mode = options.containsKey("mode") ? CodeLookup.lookup(options.get("mode").get(0)) : null;
		context.setListener(mode == null ? IssueCategory.BUG : mode);
		context.setIncludePatterns(array(options.get("config")));
		context.setMonitor(ProjectType.OLD);
		// Each optional setter below takes only the first value of its option and is not called at
		// all when the option is absent.
		if (options.containsKey("checkModel")) {
			context.setTempDir(options.get("checkModel").get(0));
		}
		if (options.containsKey("safe")) {
			context.setLogDir(options.get("safe").get(0));
		}
		if (options.containsKey("excludeFile")) {
			context.setRootPrefix(options.get("excludeFile").get(0));
		}
		if (options.containsKey("excludedDir")) {
			context.setRootSuffix(options.get("excludedDir").get(0));
		}
		if (options.containsKey("changeFilesData")) {
			context.setChangeListPath(options.get("changeFilesData").get(0));
		}
		// context is placed only after every setter has run, so runScan sees the finished object;
		// the start time is stamped just before the scan.
		Field field = SkyCSharp.class.getDeclaredField("context");
		field.setAccessible(true);
		field.set(sky, context);
		context.setStartTime(System.currentTimeMillis());
		sky.runScan();
	}

	/**
	 * Maps an absent option to null and keeps the order and duplicates of a present one.
	 */
	private static String[] array(List<String> values) {
		return values == null ? null : values.toArray(new String[0]);
	}

	/** Scans with Engine_Home at home; args are the options above, as name and value pairs. */
	static Result scan(Path home, String... args) throws Exception {
		// Uses the same java binary and class path as the test JVM, so the child sees the classes
		// under test.
		List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ScanRun.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into standard output and both go to home/out.txt, so the child
		// never blocks on an unread pipe.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("Engine_Home", home.toString());
		File out = home.resolve("out.txt").toFile();
		Process process = builder.redirectOutput(out).start();
		Result result = new Result();
		try {
			// A scan that hangs is ended here, so the test fails instead of waiting for ever.
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the scan did not end within 60 s");
		} finally {
			// If the wait timed out, the assertion has already thrown, so the reads below run only
			// after the process has ended and exitValue can answer.
			process.destroyForcibly();
		}
		result.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		result.status = process.exitValue();
		// The zip path is the value after -resultPath. If -resultPath is absent, indexOf gives -1,
		// -1 + 1 is 0, and args[0] is taken as the path.
		File zip = new File(args[Arrays.asList(args).indexOf("-resultPath") + 1]);
		if (zip.isFile()) {
			try (ZipFile file = new ZipFile(zip)) {
				result.resultXml = new String(file.getInputStream(file.getEntry("result.xml")).readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		Path log = home.resolve("logs/SkyCSharp-scan1.log");
		// A log that was never written gives an empty string rather than null.
		result.log = Files.exists(log) ? Files.readString(log) : "";
		return result;
	}

	/**
	 * Copies the front-end output in source to dir/source and scans it with Engine_Home at dir/home and the result zip at dir/out.zip;
	 * the scan must end with status 0.
	 */
	static Result scanCopy(Path dir, String source, String... options) throws Exception {
		// copyDirectory merges into an existing dir/source, so reusing dir keeps files from
		// earlier copies.
		FileUtils.copyDirectory(new File(source), dir.resolve("source").toFile());
		List<String> args = new ArrayList<>(Arrays.asList("-sourcePath", dir.resolve("source").toString(), "-resultPath",
				dir.resolve("out.zip").toString()));
		// The caller's options follow the fixed paths; a repeated -sourcePath would be appended,
		// and main uses only the first value.
		args.addAll(Arrays.asList(options));
		Result result = scan(Files.createDirectories(dir.resolve("home")), args.toArray(new String[0]));
		// The process output is the assertion message, so a failed scan shows what it printed.
		assertEquals(0, result.status, result.out);
		return result;
	}
}
