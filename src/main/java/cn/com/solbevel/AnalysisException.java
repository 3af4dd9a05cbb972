/*
 * Checked exception that adds no fields, constructors or methods to Exception.
 */
package cn.com.solbevel;

public class AnalysisException extends Exception {
}
