/*
 * Tests three sink rule kinds by writing a modified rule file for each run. The shared rules of
 * jobs/sinkkinds get every "web" sign check replaced by the given check, and the rule under test
 * is appended before the closing Rules tag. Each run gets its own subfolder, so several scans in
 * one test do not mix. Findings are judged in result.xml by bug id and function name.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sink kinds SinkStructural, SinkFunctionStructural and WriteStructural, bound by id to coded rules of CodedRuleRegistry,
 * on Shop/Orders.cs of jobs/sinkkinds, where what HttpRequest.RawUrl returns carries web and Response.Write is a sink for web (rule
 * set shop_xss). In each class Go is the case the rule is about and Raw its twin.
 */
class SinkRuleKindsTest {

	private static final String DATA = "src/test/resources/jobs/sinkkinds/";

	/**
	 * %s takes the Plus or Minus elements; the id is what binds this rule to its coded rule.
	 */
	private static final String WRITE = "<WriteStructural id=\"916C3673-EB70-42E4-A6EA-17840188DBB0\" version=\"1.0\"><Signs>%s</Signs></WriteStructural>";

	@TempDir
	Path dir;

	/** A scan with the rules of jobs/sinkkinds, its sink checking the tag check, and the rule added. */
	private ScanRun.Result scan(String name, String check, String rule) throws Exception {
		Path run = Files.createDirectories(dir.resolve(name));
		// String.replace changes every occurrence, not only the first; with check "web" the text
		// comes out unchanged.
		String rules = Files.readString(Path.of(DATA + "csharp_sinkkinds.xml")).replace("<SignCheck>web<", "<SignCheck>" + check + "<");
		// Inserted just before </Rules>, so the added rule sits inside the root. If the text has
		// no </Rules>, the rule is not added and no error is raised.
		Path ruleFile = Files.writeString(run.resolve("csharp_sinkkinds.xml"), rules.replace("</Rules>", rule + "\n</Rules>"));
		// The whole DATA folder is copied as source, rule files included; the rewritten rule file
		// lies in the run folder outside it.
		return ScanRun.scanCopy(run, DATA, "-rule", ruleFile.toString(), "-config", new File(DATA + "sinkkinds_config.xml").getAbsolutePath());
	}

	@Test
	@Timeout(120)
	void aSinkStructuralRuleReportsTheSqlOfEntityFrameworksExecuteSqlCommandUnderItsRuleSet() throws Exception {
		ScanRun.Result run = scan("sql", "web", "<SinkStructural id=\"318931F7-9A6C-4211-85F2-EBD4D6FC16DD\" version=\"1.0\">"
				+ "<RuleSetName>shop_sql_injection</RuleSetName><Check><SignCheck>web</SignCheck></Check></SinkStructural>");
		// Its SignCheck is read as a Sink's is, without the error that logs for a check of another rule kind.
		assertFalse(run.log.contains("解析conditional时错误"), run.log);
		String result = run.resultXml;
		// The sink's category must appear with Go's function and never with Raw's.
		assertTrue(result.contains("<Categories id=\"03000010000301\">"), result);
		assertTrue(result.contains("function=\"Shop.Orders.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Orders.Raw\""), result);
	}

	@Test
	@Timeout(120)
	void aSinkFunctionStructuralRuleReportsWhatIsPassedToADllImportMethod() throws Exception {
		String result = scan("dll", "web", "<SinkFunctionStructural id=\"C40AE531-BD7C-4700-B839-B2DBDC2E3145\" version=\"1.0\">"
				+ "<RuleSetName>shop_path</RuleSetName><Check><SignCheck>web</SignCheck></Check></SinkFunctionStructural>").resultXml;
		assertTrue(result.contains("<Categories id=\"03000010000303\">"), result);
		assertTrue(result.contains("function=\"Shop.Interop.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Interop.Raw\""), result);
	}

	@Test
	@Timeout(120)
	void aWriteStructuralRuleGivesItsSignsToWhatASensitiveSetterTakes() throws Exception {
		// Go passes u to set_AccountId, Raw to set_Note; both then write u to the response.
		String result = scan("minusWeb", "web", String.format(WRITE, "<Minus>web</Minus>")).resultXml;
		assertTrue(result.contains("function=\"Shop.Accounts.Raw\""), result);
		assertFalse(result.contains("function=\"Shop.Accounts.Go\""), result);
		// Minus db removes a sign the value never had, so both writes keep web and both functions
		// are reported.
		result = scan("minusDb", "web", String.format(WRITE, "<Minus>db</Minus>")).resultXml;
		assertTrue(result.contains("function=\"Shop.Accounts.Go\"") && result.contains("function=\"Shop.Accounts.Raw\""), result);
		// With the sink check switched to acct, only set_AccountId's Plus gives that sign, so only
		// Go is reported.
		result = scan("plusAcct", "acct", String.format(WRITE, "<Plus>acct</Plus>")).resultXml;
		assertTrue(result.contains("function=\"Shop.Accounts.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Accounts.Raw\""), result);
	}
}
