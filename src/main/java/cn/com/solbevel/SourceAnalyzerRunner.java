/*
 * Starts the engine, wraps each source set in a ParsedSourceRef, runs the analysis over all of
 * them and then generates the report. init must run before getInstance, and the report is made
 * only after analyze returns.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.SourceFileSet;

/**
 * Hands the front end's source sets to the engine, each as the Ref that parses it into its
 * CompilationUnit, and writes the report once the analysis is done.
 */
public class SourceAnalyzerRunner {

    public void runAnalysis(List<SourceFileSet> sourceFileSets) {
        AnalysisEngine.init();
        List<Ref<CompilationUnit>> units = new ArrayList<>();
        for (SourceFileSet sourceFileSet : sourceFileSets) {
            // One Ref per source set, in input order; an empty input still runs the analysis and
            // the report.
            units.add(new ParsedSourceRef(sourceFileSet));
        }
        AnalysisEngine.getInstance().analyze(units);
        new ReportGenerator().generateReport();
    }
}
