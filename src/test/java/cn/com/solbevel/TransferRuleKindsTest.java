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
 * The kinds TransferFunctionStructural, TransferStructural and CleanseFunctionStructural, bound by id to coded rules of
 * CodedRuleRegistry, on Shop/Fault.cs of jobs/transferkinds, where what HttpServerUtility.GetLastError and HttpRequest.RawUrl return
 * carries web and Response.Write is a sink for web. In each class Go is the case the rule is about and Raw its twin.
 */
class TransferRuleKindsTest {

	private static final String DATA = "src/test/resources/jobs/transferkinds/";

	@TempDir
	Path dir;

	/** result.xml of a scan with the rules of jobs/transferkinds and the rule added. */
	private String scan(String rule) throws Exception {
		String rules = Files.readString(Path.of(DATA + "csharp_transferkinds.xml"));
		Path ruleFile = Files.writeString(dir.resolve("csharp_transferkinds.xml"), rules.replace("</Rules>", rule + "\n</Rules>"));
		return ScanRun.scanCopy(dir, DATA, "-rule", ruleFile.toString(), "-config",
				new File(DATA + "transferkinds_config.xml").getAbsolutePath()).resultXml;
	}

	@Test
	@Timeout(120)
	void aTransferFunctionStructuralRuleCarriesAnExceptionsTaintToItsMessage() throws Exception {
		String result = scan("<TransferFunctionStructural id=\"35604BB9-EC2E-49BF-A027-FA61C7F5CAC5\" version=\"1.0\"/>");
		assertTrue(result.contains("function=\"Shop.Fault.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Fault.Raw\""), result);
	}

	@Test
	@Timeout(120)
	void aTransferFunctionStructuralRuleBoundToGetterRuleCarriesAGettersReceiverToItsFirstParameter() throws Exception {
		// getter/Shop/Index.cs: Go reads u.get_Chars(i) of the tainted url u, Raw calls u.Remove(i); both then write i
		String rules = Files.readString(Path.of(DATA + "csharp_transferkinds.xml")).replace("</Rules>",
				"<TransferFunctionStructural id=\"DF3BD4AC-C9FA-4C11-AD3C-EA3567469DEE\" version=\"1.0\"/>\n</Rules>");
		String result = ScanRun.scanCopy(dir, DATA + "getter", "-rule", Files.writeString(dir.resolve("csharp_getter.xml"), rules).toString(),
				"-config", new File(DATA + "transferkinds_config.xml").getAbsolutePath()).resultXml;
		assertTrue(result.contains("function=\"Shop.Index.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Index.Raw\""), result);
	}

	@Test
	@Timeout(120)
	void aTransferStructuralRuleCarriesAHashtablesKeyIntoTheTable() throws Exception {
		String result = scan("<TransferStructural id=\"C855EB9C-6B13-4E6C-B11A-5D35C918D160\" version=\"1.0\"/>");
		assertTrue(result.contains("function=\"Shop.Table.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Table.Raw\""), result);
	}

	@Test
	@Timeout(120)
	void aCleanseFunctionStructuralRuleGivesItsSignsToTheBufferASerialPortReadFills() throws Exception {
		String result = scan("<CleanseFunctionStructural id=\"5B0B77B7-2E9D-4E34-8CE4-7C5A2294A388\" version=\"1.0\">"
				+ "<Signs><Plus>web</Plus></Signs></CleanseFunctionStructural>");
		assertTrue(result.contains("function=\"Shop.Port.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Port.Raw\""), result);
	}
}
