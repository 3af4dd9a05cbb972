/*
 * Outcome of writing results: nothing produced, no output file, or a run with errors or with
 * warnings.
 */
package cn.com.solbevel;

/**
 * 程序返回状态
 */
public enum OutputStatus {
    NOTHING,
    NO_OUTPUT_FILE,       //无输出文件
    ERRORS,
    WARNINGS
}
