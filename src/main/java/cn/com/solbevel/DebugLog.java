package cn.com.solbevel;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A simple logger for debugging the analyzer.
 */
class DebugLog {
  /**
   * Determine whether the log is enabled.
   */
  private boolean enabled = false;

  /**
   * Determine whether tracing is enabled.
   */
  private boolean tracing = false;

  @SuppressWarnings("FieldCanBeLocal")
  private PrintStream out = null;

  /**
   * Determine whether the log is enabled.
   */
  boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Determine whether tracing is enabled.
   */
  boolean isTracing() {
    return this.tracing;
  }

  /**
   * Print the line into the output stream if the log is enabled.
   */
  synchronized void print(String message, boolean includeThread) {
    // A disabled log or a null message prints nothing. The stream is only touched when the log is
    // enabled.
    if (this.enabled && message != null) {
      // The leading newline is printed before the thread tag, so the tag starts the next line. For
      // example, "\nabc" on thread 7 prints a line break, then "[7] abc".
      if (message.startsWith("\n")) {
        this.out.print('\n');
        message = message.substring(1);
      }
      if (includeThread) {
        long id = Thread.currentThread().getId();
        this.out.print('[');
        this.out.print(id);
        this.out.print("] ");
      }
      this.out.println(message);
    }
  }

  /**
   * Print the line into the output stream if the log is enabled.
   */
  synchronized void printLine(String message) {
    // Always prefixes the current thread id.
    this.print(message, true);
  }

  /**
   * Print the object into the output stream if the log is enabled.
   */
  synchronized void print(Object expression, boolean includeThread) {
    // The expression must be non-null. Its toString is evaluated even when the log is disabled.
    this.print(expression.toString(), includeThread);
  }

  /**
   * Prints each key and each value on its own line, without thread tags and without checking
   * whether the log is enabled.
   */
  private synchronized void printMap(Map<?, ?> map) {
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      this.print("key=", false);
      this.print(entry.getKey(), false);
      this.print("value=", false);
      this.print(entry.getValue(), false);
    }
  }

  /**
   * Print the resolved targets into the output stream if the log is enabled.
   */
  @SuppressWarnings("unused")
  synchronized void printState(ConcurrentMap<ValueHandle<FunctionCall>, List<FunctionDescriptor>> map) {
    // Prints nothing while disabled. The header text begins with a newline, so a blank line is
    // printed before it.
    if (this.enabled) {
      this.printLine("\n--- State of the World ---");
      this.printLine("Resolved targets:");
      this.printMap(map);
    }
  }

  /**
   * Print the name and attributes of an analyzer system.
   */
  @SuppressWarnings("unused")
  synchronized void printAttributes(LatticeMapper analyzer, AnalysisEngine analysis) {
    if (this.enabled) {
      this.printLine(analyzer.name + " backend model attributes:");
      this.printMap(analysis.getPhaseProgress().getModel(analyzer.getCache()));
    }
  }
}
