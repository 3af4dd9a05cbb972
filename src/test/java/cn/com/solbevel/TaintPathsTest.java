/*
 * Runs the scanner on small C# projects under src/test/resources/jobs and checks the text of
 * result.xml for each way a tainted value reaches Process.Start. Every test goes through scan,
 * which always pairs the named data folder and rule file with the one taint config. Most tests
 * also go through scanOneFlow, which further demands exactly one reported instance. Assertions
 * match exact fragments of the XML, so attribute order, indentation, and the line and column
 * numbers in the sample sources all matter.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: the ways a source's value travels to Process.Start, each scanned from its own data under jobs/ with the taint config of
 * jobs/taint: a source call passed straight to the sink (direct), a value a function returns (return), a static field written in one
 * function and read in another (global), an entry method's parameter (entryparam), operators, passthroughs and a project
 * function (variants), functions with a local that nothing assigns (unassigned), a virtual call to an inherited override
 * (virtual), a delegate called through a LambdaCall rule (lambda) and an interface method a class takes from its base class
 * (implied).
 */
class TaintPathsTest {

	/**
	 * Starts with the quote and bracket that close a finding's function attribute and ends just
	 * after path="Demo/, so a test writes function="X + TRACE_START + file name and then the
	 * source's lineStart. One check thus pins both the function where a flow is reported and the
	 * ReadLine step it starts from. The newline and the 8- and 10-space indents must equal what
	 * result.xml holds, or every assertion using it fails.
	 */
	private static final String TRACE_START = "\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"System.Console.ReadLine() return\""
			+ " type=\"方法调用-返回\" path=\"Demo/";

	@TempDir
	Path dir;

	/** A scan of jobs/data with the rule file jobs/rules and the taint config. */
	private ScanRun.Result scan(String data, String rules) throws Exception {
		// Data and rule paths are relative, so they resolve against the JVM's working directory
		// and the tests must run from the project root; only the data folder and rule file vary.
		return ScanRun.scanCopy(dir, "src/test/resources/jobs/" + data, "-rule", "src/test/resources/jobs/" + rules, "-config",
				"src/test/resources/jobs/taint/taint_config.xml");
	}

	/** The result.xml of such a scan, which reports one flow. */
	private String scanOneFlow(String data, String rules) throws Exception {
		String result = scan(data, rules).resultXml;
		// Matching numSum="1" literally means exactly one instance, not at least one; the whole
		// result is the failure message, so a miss shows what was reported.
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		return result;
	}

	@Test
	void aSourceCallPassedStraightToTheSinkIsReportedFromTheSourceCall() throws Exception {
		String result = scanOneFlow("direct", "taint/csharp_taint.xml");
		assertTrue(result.contains("function=\"Demo.Direct.Run" + TRACE_START + "Direct.cs\" lineStart=\"4\""), result);
		assertTrue(result.contains("System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\" path=\"Demo/Direct.cs\" lineStart=\"4\""), result);
	}

	@Test
	void aSourceReturnedByAFunctionReachesTheSinkItsCallerPassesItTo() throws Exception {
		// Run: the value Get returns at line 4 reaches Process.Start at line 7.
		String result = scanOneFlow("return", "taint/csharp_taint.xml");
		assertTrue(result.contains("lineStart=\"7\" lineEnd=\"7\" columnStart=\"40\" columnEnd=\"45\" function=\"Demo.Ret.Run" + TRACE_START
				+ "Ret.cs\" lineStart=\"4\" lineEnd=\"4\" columnStart=\"14\" columnEnd=\"39\"/>\n          <TraceInfo keyName=\"return\" type=\"返回\""
				+ " path=\"Demo/Ret.cs\" lineStart=\"4\""), result);
		assertTrue(result.contains("System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\" path=\"Demo/Ret.cs\" lineStart=\"7\""), result);
	}

	@Test
	void aSourceStoredInAStaticFieldReachesASinkInAnotherFunction() throws Exception {
		// Calls scan rather than scanOneFlow because the log is checked too; the instance count is
		// not asserted here.
		ScanRun.Result run = scan("global", "taint/csharp_taint.xml");
		// Use: the read of last at line 9 takes the taint Keep wrote at line 6.
		assertTrue(run.resultXml.contains("lineStart=\"9\" lineEnd=\"9\" columnStart=\"7\" columnEnd=\"40\" function=\"Demo.Relay.Use" + TRACE_START
				+ "Relay.cs\" lineStart=\"6\" lineEnd=\"6\" columnStart=\"7\" columnEnd=\"40\"/>\n          <TraceInfo keyName=\"last\" type=\"赋值\""
				+ " path=\"Demo/Relay.cs\" lineStart=\"6\""), run.resultXml);
		assertTrue(run.resultXml.contains("keyName=\"last System.Diagnostics.Process.Start(string)\" type=\"方法调用-进入\""
				+ " path=\"Demo/Relay.cs\" lineStart=\"9\""), run.resultXml);
		// The flow must be found without an IllegalStateException appearing anywhere in the log.
		assertFalse(run.log.contains("IllegalStateException"), run.log);
	}

	@Test
	void anEntryMethodsParameterReachingASinkIsReported() throws Exception {
		String result = scanOneFlow("entryparam", "entryparam/csharp_entryparam.xml");
		assertTrue(result.contains("<SourceTags>web</SourceTags>"), result);
		assertTrue(result.contains("lineStart=\"4\" lineEnd=\"4\" columnStart=\"40\" columnEnd=\"43\" function=\"Demo.Ctl.Index\">"), result);
	}

	@Test
	void aSourceReachesTheSinkThroughOperatorsPassthroughsAndAProjectFunction() throws Exception {
		String result = scan("variants", "variants/csharp_variants.xml").resultXml;
		assertTrue(result.contains("<BugInstances numSum=\"4\">"), result);
		String[][] flows = { { "6", "Plus", "4" }, { "11", "Format", "9" }, { "16", "Builder", "15" }, { "21", "Wrapped", "20" } };
		for (String[] flow : flows) {
			assertTrue(result.contains("lineStart=\"" + flow[0] + "\" lineEnd=\"" + flow[0] + "\" columnStart=\"7\" columnEnd=\"50\""
					+ " function=\"Demo.Vary." + flow[1] + TRACE_START + "Vary.cs\" lineStart=\"" + flow[2] + "\" lineEnd=\"" + flow[2]
					+ "\" columnStart=\"7\" columnEnd=\"50\"/>\n          <TraceInfo keyName=\"s\" type=\"赋值\" path=\"Demo/Vary.cs\" lineStart=\""
					+ flow[2] + "\""), result);
		}
	}

	@Test
	void aLocalThatNothingAssignsLeavesTheFlowsOfItsFunctionReported() throws Exception {
		// Find rethrows its caught exception and FindCount returns its out argument: no statement assigns ex or n.
		ScanRun.Result run = scan("unassigned", "taint/csharp_taint.xml");
		assertTrue(run.resultXml.contains("<BugInstances numSum=\"4\">"), run.resultXml);
		String[][] flows = { { "5", "Find" }, { "10", "FindLogged" }, { "15", "FindQuiet" }, { "20", "FindCount" } };
		for (String[] flow : flows) {
			assertTrue(run.resultXml.contains("lineStart=\"" + flow[0] + "\" lineEnd=\"" + flow[0] + "\" columnStart=\"7\" columnEnd=\"50\""
					+ " function=\"Demo.Lost." + flow[1] + "\">"), run.resultXml);
		}
		// Besides the four findings, the log must carry no ERROR line from TaintAnalyzer or
		// ConstantProp.
		assertFalse(run.log.contains("ERROR [TaintAnalyzer"), run.log);
		assertFalse(run.log.contains("ERROR [ConstantProp"), run.log);
	}

	@Test
	@Timeout(120)
	void aVirtualCallReachesTheOverrideTheReceiversClassInherits() throws Exception {
		// Call: f = new Sub(); f.Invoke(u) at line 8, a virtual call to System.Action.Invoke; Sub inherits Printer's override.
		String result = scanOneFlow("virtual", "taint/csharp_taint.xml");
		assertTrue(result.contains("lineStart=\"3\" lineEnd=\"3\" columnStart=\"7\" columnEnd=\"90\" function=\"Demo.Printer.Invoke" + TRACE_START
				+ "Jump.cs\" lineStart=\"8\""), result);
	}

	@Test
	@Timeout(120)
	void aLambdaCallRuleCallsTheDelegateTheMethodIsPassed() throws Exception {
		// Go (line 10) passes u and a Printer to Runner.Each, which the LambdaCall rule calls with u; Raw passes an Echo to Runner.Keep.
		String result = scanOneFlow("lambda", "lambda/csharp_lambda.xml");
		// With scanOneFlow, Go's flow through the Printer must be the only instance, so Raw
		// passing an Echo to Runner.Keep adds none.
		assertTrue(result.contains("function=\"Demo.Printer.Invoke" + TRACE_START + "Jump.cs\" lineStart=\"10\""), result);
	}

	@Test
	@Timeout(120)
	void aClassTakingAnInterfaceMethodFromItsBaseClassPassesTheArgumentsInOrder() throws Exception {
		// Call: IRun f = new Both(); f.Run(u) at line 9; Both implements IRun through Printer's Run, which starts s.
		String result = scanOneFlow("implied", "taint/csharp_taint.xml");
		assertTrue(result.contains("function=\"Demo.Printer.Run" + TRACE_START + "Both.cs\" lineStart=\"9\""), result);
	}
}
