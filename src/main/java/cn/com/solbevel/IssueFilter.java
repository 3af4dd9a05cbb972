/*
 * Rule that prunes a set of reported issues, with access to the analysis engine; countIssue lowers
 * the profiler counter that matches an issue's kind.
 */
package cn.com.solbevel;

import java.util.Set;

public interface IssueFilter extends Rule {

    /**
     * Returns the filter name
     *
     * @return name
     */
    String getName();

    /**
     * Removes any issues 
     */
    void filter(Set<IdentifiedSymbol> issues,AnalysisEngine services);
    
    /**
     * Decrements the appropriate issue counter
     */
    default void countIssue(IdentifiedSymbol issue) {
        // The checks run in this order and only the first match counts; for example, a
        // DataflowPath lowers Taint.issueCount. An issue of none of these kinds changes no
        // counter.
        if (issue instanceof DataflowPath) {
            Profiler.decrementCounter("Taint.issueCount"); 
        } else if (issue instanceof StructuralTrace) {
            Profiler.decrementCounter("StructuralAnalyzer.issues");
        } else if (issue instanceof SemanticTrace) {
            Profiler.decrementCounter("SemanticAnalyzer.issues");
        } else if ((issue instanceof ControlFlowStateFinding) || (issue instanceof ControlFlowTrace) || (issue instanceof ControlFlowPath)) {
            Profiler.decrementCounter("StatefulAnalyzer.issues");
        }        
    }
}
