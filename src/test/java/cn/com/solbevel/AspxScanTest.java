/*
 * Runs one scan of the ASPX sample in a temporary directory. It then checks the result XML for
 * exactly one finding, at the expected page line and in the expected function.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3 and 5 for an ASPX page: a unit with "language":"aspx" (Web/Default.aspx, source/result/0) scanned under ChartImageStorageRule
 * bound by a Structural rule with match="aspx" (jobs/aspx/csharp_aspx.xml).
 */
class AspxScanTest {

	private static final String DATA = "src/test/resources/jobs/aspx/";

	@TempDir
	Path dir;

	@Test
	void anAspxPageIsScannedByItsAspxRule() throws Exception {
		// The rule and config files are passed by absolute path, while the source folder is given
		// relative to the working directory.
		ScanRun.Result run = ScanRun.scanCopy(dir, DATA + "source", "-rule", new File(DATA + "csharp_aspx.xml").getAbsolutePath(),
				"-config", new File(DATA + "aspx_config.xml").getAbsolutePath());
		// Page_Load sets Sales.ImageStorageMode to UseImageLocation at line 6; Visits (line 7) takes UseHttpHandler. The generated
		// __BuildControlSales does the same at line 0, which has no place in the page: AspxFileFilter drops it.
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"1\">"), run.resultXml);
		// Passing resultXml as each message prints the whole report when an assertion fails; the
		// numSum check above demands exactly one finding.
		assertTrue(run.resultXml.contains("path=\"Web/Default.aspx\" lineStart=\"6\"")
				&& run.resultXml.contains("function=\"Web.Default.Page_Load\""), run.resultXml);
	}
}
