/*
 * Starts the SkyCSharp main class in a child JVM on the test class path and checks its exit
 * status, printed text and log files. run builds the command, sets or removes Engine_Home exactly
 * as asked, reads all output before waiting, and returns the status. The licence test first picks
 * a free port, starts the LicenceServer script there, and waits for its first output byte. It then
 * runs two scans against that server.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SkyCSharp the way its user does, in a JVM of its own (it ends with System.exit).
 */
class SkyCSharpCommandLineTest {

	@TempDir
	Path home;

	private static final class Run {
		int status;
		String out;
	}

	/**
	 * Output is read to the end before waitFor, so the child cannot block on a full pipe.
	 * readAllBytes returns only once the child closes its output, so the 60 s wait starts after
	 * that.
	 */
	private Run run(String engineHome, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), SkyCSharp.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// Removing it first keeps an Engine_Home inherited from the test JVM out of the run that
		// has none.
		builder.environment().remove("Engine_Home");
		if (engineHome != null) {
			builder.environment().put("Engine_Home", engineHome);
		}
		Process process = builder.start();
		Run run = new Run();
		run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		run.status = process.exitValue();
		return run;
	}

	@Test
	void versionAndHelpExitZeroAndWrongInputExitsOne() throws Exception {
		Run version = run(home.toString(), "-version");
		assertEquals(0, version.status, version.out);
		assertTrue(version.out.contains("1.3.0"), version.out);

		Run help = run(home.toString(), "-help");
		assertEquals(0, help.status, help.out);
		assertTrue(help.out.contains("-sourcePath") && help.out.contains("-edition"), help.out);

		// Status 1 is expected for an unknown option, for a scan with only -sourcePath and
		// -buildId, for no Engine_Home, and for an Engine_Home that does not exist.
		assertEquals(1, run(home.toString(), "-nosuchoption").status);
		assertEquals(1, run(home.toString(), "-sourcePath", home.toString(), "-buildId", "b0").status);
		assertEquals(1, run(null, "-version").status);
		assertEquals(1, run(home.resolve("missing").toString(), "-version").status);
	}

	@Test
	void aRefusedLicenceEndsTheRunBeforeTheScan() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the server can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/LicenceServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		try {
			server.getInputStream().read(); // the stand-in prints a line once it listens
			Path source = Files.createDirectories(home.resolve("src"));
			Run run = run(home.toString(), "-sourcePath", source.toString(), "-buildId", "b1",
					"-resultPath", home.resolve("out.zip").toString(), "-url", "http://127.0.0.1:" + port,
					"-token", "t", "-mode", "nosuchmode", "-edition", "nosuchedition", "-threadCount", "abc");
			assertEquals(1, run.status, run.out);
			// The run must end before any result zip is written.
			assertTrue(!Files.exists(home.resolve("out.zip")));
			// Each log is named after -buildId, so runs b1 and b2 keep separate files.
			String log = Files.readString(home.resolve("logs/SkyCSharp-b1.log"));
			// unknown names and a thread count that is no number are logged; the refusal ends the run
			assertTrue(log.contains("nosuchmode") && log.contains("nosuchedition") && log.contains("引擎授权问题")
					&& log.contains("线程数量设置错误,设置的值为:abc"), log);
			// The token value must not appear in the log in its "name, value" form.
			assertTrue(!log.contains("-token, t"), log);

			run = run(home.toString(), "-sourcePath", source.toString(), "-buildId", "b2",
					"-resultPath", home.resolve("out.zip").toString(), "-url", "http://127.0.0.1:" + port,
					"-token", "t", "-mode", "cert", "-edition", "new", "-threadCount", "2");
			assertEquals(1, run.status, run.out);
			log = Files.readString(home.resolve("logs/SkyCSharp-b2.log"));
			// With a known mode and edition and a numeric thread count, the log must lack the
			// marker string checked here. It must still hold the same licence message as the first
			// run.
			assertTrue(!log.contains("错误") && log.contains("引擎授权问题"), log);
		} finally {
			// Runs even when an assertion fails, so the server never outlives the test.
			server.destroy();
		}
	}
}
