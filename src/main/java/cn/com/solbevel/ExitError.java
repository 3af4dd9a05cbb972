/*
 * Unchecked Error carrying a process exit status, taken either as a raw int or from an ExitCode's
 * code; for example, TIMEDOUT gives 3.
 */
package cn.com.solbevel;

/**
 * 程序出现异常时需要抛出的错误
 */
public class ExitError extends Error {
    private final int status;

    public ExitError(int status) {
        this.status = status;
    }

    /**
     * 根据退出返回码生成错误信息
     *
     * @param exitCode
     */
    public ExitError(ExitCode exitCode) {
        this.status = exitCode.code;
    }

    public int getStatus() {
        return status;
    }
}
