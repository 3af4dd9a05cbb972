package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SkyCSharp.runScan on the example front-end output (a GC.Collect() call and a safe Collect()), placing the instance and its context as
 * configure() leaves them once the licence request has passed (the stand-in never lets it pass).
 */
class ScanBehindLicenceTest {

	@TempDir
	Path dir;

	/** Started in a JVM of its own, with Engine_Home set: args are source, result zip, rule file, config file. */
	public static void main(String[] args) throws Exception {
		Constructor<SkyCSharp> constructor = SkyCSharp.class.getDeclaredConstructor(String[].class);
		constructor.setAccessible(true);
		SkyCSharp sky = constructor.newInstance((Object) new String[0]);
		Field instance = SkyCSharp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, sky);
		Method checkEnvironment = SkyCSharp.class.getDeclaredMethod("checkEnvironment");
		checkEnvironment.setAccessible(true);
		checkEnvironment.invoke(sky);
		sky.initLogger("scan1");
		ProjectScan context = new ProjectScan(args[0]);
		context.setProjectPath("scan1");
		context.setProjectName(args[1]);
		context.setReportDir("http://127.0.0.1:1");
		context.setExcludePatterns(new String[] { args[2] });
		context.setListener(IssueCategory.BUG);
		context.setIncludePatterns(new String[] { args[3] });
		context.setMonitor(ProjectType.OLD);
		Field field = SkyCSharp.class.getDeclaredField("context");
		field.setAccessible(true);
		field.set(sky, context);
		context.setStartTime(System.currentTimeMillis());
		sky.runScan();
	}

	@Test
	void aScanFlagsGcCollectAndWritesTheResultZip() throws Exception {
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File("examples/source"), source.toFile());
		Path home = Files.createDirectories(dir.resolve("home"));
		Path zip = dir.resolve("out.zip");
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ScanBehindLicenceTest.class.getName(),
				source.toString(), zip.toString(), new File("examples/rules/csharp_example.xml").getAbsolutePath(),
				new File("examples/config/example_config.xml").getAbsolutePath()).redirectErrorStream(true);
		builder.environment().put("Engine_Home", home.toString());
		Process process = builder.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), out);

		try (ZipFile result = new ZipFile(zip.toFile())) {
			assertNotNull(result.getEntry("result.xml"));
			assertNotNull(result.getEntry("index.xml"));
			assertNotNull(result.getEntry("result/0"));
			String xml = new String(result.getInputStream(result.getEntry("result.xml")).readAllBytes(), StandardCharsets.UTF_8);
			// Cleanup() calls System.GC.Collect() at line 9; Main's Pool.Collect() is not flagged.
			assertTrue(xml.contains("<BugInstances numSum=\"1\">"), xml);
			assertTrue(xml.contains("function=\"Demo.Greeter.Cleanup\"") && xml.contains("lineStart=\"9\""), xml);
		}
		assertTrue(Files.exists(home.resolve("logs/SkyCSharp-scan1.log")));
	}
}
