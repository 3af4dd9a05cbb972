/*
 * Runs one scan per source rule kind, each with the shared sink rule and that kind's rule file.
 * Each scan must report exactly one issue tagged web, and its trace must start where that kind
 * puts the source.
 */
package cn.com.solbevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6, the source rule kinds bound by id to a coded rule: what the coded rule finds carries the rule's Plus tag (web) to the sink
 * Response.Write (jobs/sourcekinds, Shop/Shop.cs). Each scan binds only its own source rule, so each reports one function, not its twin.
 */
class SourceRuleKindsTest {

	/**
	 * The path is relative to the working directory and is passed to the child as is;
	 * ProcessBuilder starts the child in that same directory by default.
	 */
	private static final String DATA = "src/test/resources/jobs/sourcekinds";

	@TempDir
	Path dir;

	/** A scan with the sink and the source rule of csharp_KIND.xml; the one issue it reports. */
	private String scan(String kind) throws Exception {
		// -rule is given twice, and main collects both values into one array.
		String result = ScanRun.scanCopy(dir, DATA, "-rule", DATA + "/csharp_sink.xml", "-rule", DATA + "/csharp_" + kind + ".xml",
				"-config", DATA + "/sourcekinds_config.xml").resultXml;
		assertTrue(result.contains("<BugInstances numSum=\"1\">"), result);
		assertTrue(result.contains("<SourceTags>web</SourceTags>"), result);
		return result;
	}

	@Test
	@Timeout(120)
	void anEntrypointStructuralRuleTaintsTheParameterItsCodedRuleFinds() throws Exception {
		// MainMethodRule: the first parameter of Main, not of Other; the trace starts at the parameter, as an EntryPoint's would.
		String result = scan("main");
		// The newlines and indentation between elements are part of the text matched, so any
		// change in result.xml layout breaks these checks.
		assertTrue(result.contains("function=\"Shop.Prog.Main\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"value\" type=\"引用\""
				+ " path=\"Shop/Shop.cs\" lineStart=\"3\" lineEnd=\"3\" columnStart=\"22\""), result);
	}

	@Test
	@Timeout(120)
	void aSourceStructuralRuleMakesTheExpressionItsCodedRuleFindsASource() throws Exception {
		// ServerVariableLeakRule: ServerVariables[k] in Go, not ServerVariables["SERVER_NAME"] in Raw.
		String result = scan("vars");
		assertTrue(result.contains("function=\"Shop.Vars.Go\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\""
				+ "System.Collections.Specialized.NameValueCollection.get_Item(string) return\" type=\"方法调用-返回\""), result);
	}

	@Test
	@Timeout(120)
	void aSourceFunctionStructuralRuleMakesWhatTheFunctionsItFindsReturnASource() throws Exception {
		// TableEntityGetterRule: Name of a TableEntity in Go, not of a plain class in Raw.
		String result = scan("table");
		assertTrue(result.contains("function=\"Shop.Tab.Go\">\n        <InstanceTraceInfo>\n          <TraceInfo keyName=\"Shop.Row.get_Name() return\""),
				result);
	}
}
