/*
 * Each test copies one data folder under src/test/resources/jobs/ and scans it with that folder's
 * csharp_<name>.xml rule file and the shared lists config. It then checks which function names the
 * result XML holds. Each test fails if its scan runs over 120 seconds.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ListMethods, MapMethods and ResultFilter rule kinds, each scanned from its own data under jobs/ (result/0 there) with
 * its rule file and the rule sets of jobs/lists/config.xml: Go (or Made) is reported, its twin Safe (or Pooled) not.
 */
class ListMapRuleKindsTest {

	@TempDir
	Path dir;

	private String scan(String data) throws Exception {
		String jobs = "src/test/resources/jobs/";
		// For data "maps" this passes jobs/maps/csharp_maps.xml. The config always comes from
		// jobs/lists, whichever folder is scanned.
		return ScanRun.scanCopy(dir, jobs + data, "-rule", jobs + data + "/csharp_" + data + ".xml", "-config",
				jobs + "lists/config.xml").resultXml;
	}

	@Test
	@Timeout(120)
	void anElementAddedToAListIsTheValueItsGetReturns() throws Exception {
		// WeakEncryptionMethodRule sees the DES URI that Go adds to its Items and passes on through Get(0).
		String result = scan("lists");
		assertTrue(result.contains("function=\"Shop.Vault.Go\""), result);
		assertFalse(result.contains("function=\"Shop.Vault.Safe\""), result);
	}

	@Test
	@Timeout(120)
	void aRemoveMethodWithoutAValueArgLeavesTheOtherListMethodsInForce() throws Exception {
		// Go ends with RemoveAt(0), a RemoveMethod that returns nothing.
		String jobs = "src/test/resources/jobs/lists/";
		// Loads csharp_lists_remove.xml after csharp_lists.xml over the same lists data, so Go
		// must still be reported with that remove method declared.
		String result = ScanRun.scanCopy(dir, jobs, "-rule", jobs + "csharp_lists.xml", "-rule", jobs + "csharp_lists_remove.xml",
				"-config", jobs + "config.xml").resultXml;
		assertTrue(result.contains("function=\"Shop.Vault.Go\""), result);
	}

	@Test
	@Timeout(120)
	void aTaintedValuePutInAMapIsTaintedWhereItsGetReturnsIt() throws Exception {
		String result = scan("maps");
		// numSum 1 means Go is the only instance of the map scan.
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("function=\"Shop.Cart.Go\""), result);
	}

	@Test
	@Timeout(120)
	void aResultFilterMakesEachCallOfItsMethodOneResource() throws Exception {
		// Pooled opens and closes what Pool.Get returns; Made opens one channel and closes another.
		String result = scan("resultfilter");
		assertTrue(result.contains("function=\"Billing.Io.Use.Made\""), result);
		assertFalse(result.contains("function=\"Billing.Io.Use.Pooled\""), result);
	}
}
