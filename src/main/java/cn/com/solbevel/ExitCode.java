/*
 * Process exit statuses, each carrying its integer in code, from 0 for OK to 6 for NO_OUTPUT.
 */
package cn.com.solbevel;

/**
 * 程序运行退出的返回码
 */
public enum ExitCode {
    OK(0),
    GENERIC_FAILURE(1),
    NO_INPUT_FILES(2),
    TIMEDOUT(3),
    SCAN_WARNINGS(4),
    SCAN_ERRORS(5),
    NO_OUTPUT(6);

    public final int code;

    ExitCode(int code) {
        this.code = code;
    }
}
