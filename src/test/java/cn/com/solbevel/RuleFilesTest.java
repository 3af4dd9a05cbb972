/*
 * Each test copies jobs/rules/source to a temp folder. It runs a scan with the source and result
 * paths first and the given option pairs after them. It then checks which category ids appear in
 * the result XML and which messages the log holds. A rule folder and a named rule file are
 * compared, as are a config file and a config folder.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Custom rule files (-rule) and engine config (-config), scanned behind the licence check (ScanRun). Each rule names its own RuleSet,
 * so a finding's category id in result.xml tells which rule was loaded: 03000020000001 GC.Collect, 03000020000002 unused private
 * method, 03000020000003 unused private field.
 */
class RuleFilesTest {

	private static final String DATA = "src/test/resources/jobs/rules/";

	@TempDir
	Path dir;

	private ScanRun.Result scan(String... options) throws Exception {
		Path source = dir.resolve("source");
		FileUtils.copyDirectory(new File(DATA + "source"), source.toFile());
		// Four fixed slots for the source and result paths come before the options.
		String[] args = new String[options.length + 4];
		args[0] = "-sourcePath";
		args[1] = source.toString();
		args[2] = "-resultPath";
		args[3] = dir.resolve("out.zip").toString();
		for (int i = 0; i < options.length; i++) {
			// Options alternate flag and value. Even indexes are flags passed as written; odd ones
			// are paths under DATA made absolute, so ("-rule", "rules") becomes -rule and the
			// absolute path of jobs/rules/rules.
			args[i + 4] = i % 2 == 0 ? options[i] : new File(DATA + options[i]).getAbsolutePath();
		}
		// The home folder is created empty here, so the scan reads no engine properties file.
		ScanRun.Result run = ScanRun.scan(Files.createDirectories(dir.resolve("home")), args);
		assertEquals(0, run.status, run.out);
		return run;
	}

	@Test
	void aRuleFolderLoadsOnlyItsCsharpFilesWithTheConfigsRuleSets() throws Exception {
		ScanRun.Result run = scan("-rule", "rules", "-config", "config/config.xml");
		assertTrue(run.resultXml.contains("<Categories id=\"03000020000001\">"), run.resultXml);
		assertTrue(run.resultXml.contains("GC.Collect is called."), run.resultXml);
		assertTrue(run.resultXml.contains("<Categories id=\"03000020000003\">"), run.resultXml);
		// other.xml is not a csharp_*.xml name; csharp_broken.xml does not parse, is logged, and stops nothing.
		assertFalse(run.resultXml.contains("03000020000002"), run.resultXml);
		assertTrue(run.log.contains("遍历加载规则时异常"), run.log);
	}

	@Test
	void aNamedFileLoadsWhateverItsNameAndRulesOfAWrongVersionOrUnknownRuleSetAreLeftOut() throws Exception {
		// -config is given the config folder itself, so config/unnamed.xml is read along with the
		// folder's other files.
		ScanRun.Result run = scan("-rule", "rules/other.xml", "-rule", "left_out.xml", "-config", "config");
		assertTrue(run.resultXml.contains("function=\"Demo.Greeter.Unused\""), run.resultXml);
		assertTrue(run.resultXml.contains("<Categories id=\"03000020000002\">"), run.resultXml);
		assertFalse(run.resultXml.contains("03000020000001"), run.resultXml);
		assertFalse(run.resultXml.contains("03000020000003"), run.resultXml);
		assertTrue(run.log.contains("未知的规则类型:Unknown"), run.log);
		// config/unnamed.xml holds a RuleSet without a name: logged, and the other sets still load.
		assertTrue(run.log.contains("存在名字为空的规则集合"), run.log);
	}
}
