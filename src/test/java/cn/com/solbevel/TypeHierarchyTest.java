/*
 * Scans jobs/parts/types with the rule file and config of jobs/structural and expects the naming
 * check to flag both exception types. One of them reaches System.Exception only through the other.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A type's ancestors, as the structural checks read them (the naming check of jobs/structural, bug id 03000020000107): in
 * jobs/parts/types, BaseFailure derives from System.Exception and ShopFailure from BaseFailure; neither is named ...Exception.
 */
class TypeHierarchyTest {

	@TempDir
	Path dir;

	@Test
	void aTypeDerivingFromAnExceptionThroughAnotherTypeIsAnExceptionToo() throws Exception {
		String data = new File("src/test/resources/jobs/structural").getAbsolutePath();
		ScanRun.Result run = ScanRun.scanCopy(dir, "src/test/resources/jobs/parts/types", "-rule", data + "/csharp_structural.xml", "-config",
				data + "/structural_config.xml");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"2\">"), run.resultXml);
		assertTrue(run.resultXml.contains("path=\"Shop/Errors.cs\" lineStart=\"2\"") && run.resultXml.contains("path=\"Shop/Errors.cs\" lineStart=\"3\""),
				run.resultXml);
	}
}
