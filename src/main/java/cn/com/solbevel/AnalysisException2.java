/*
 * Checked exception for analysis failures, built from a cause, a message, or both, each passed
 * unchanged to Exception.
 */
package cn.com.solbevel;

public class AnalysisException2 extends Exception {
    public AnalysisException2(Throwable th) {
        super(th);
    }

    public AnalysisException2(String string, Throwable th) {
        super(string, th);
    }

    public AnalysisException2(String string) {
        super(string);
    }
}
