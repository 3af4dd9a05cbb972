/*
 * Gives each solver a distinct unknown root whose equality and hash follow only the owning
 * solver's identity, so roots of different solvers never merge.
 */
package cn.com.solbevel;

/**
 * The unknown root of one solver: a value that the analysis cannot tell. Each solver has its own,
 * so two are equal only when they belong to the same solver.
 */
final class AnalyzerRoot extends RootNode {

  AnalyzerRoot(DataFlowSolver solver) {
    super(solver);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AnalyzerRoot && ((AnalyzerRoot) o).solver == solver;
  }

  @Override
  public int hashCode() {
    // Uses the solver's identity hash to agree with equals, which compares solvers by reference.
    return System.identityHashCode(solver);
  }

  @Override
  public String toString() {
    return "[unknown]";
  }
}
