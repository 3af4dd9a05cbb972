/*
 * Checked exception for a failed command; status stays 0 unless the command-and-status constructor
 * sets it.
 */
package cn.com.solbevel;

/**
 * 在指令执行过程中需要进行抛出的异常处理信息
 */
public class CommandException extends Exception {
    private int status = 0;  //状态信息

    public CommandException() {
    }

    public CommandException(String message) {
        super(message);
    }

    /**
     * 封装命令执行异常
     *
     * @param command 待执行的命令
     * @param status  执行过程中异常码
     */
    public CommandException(String command, int status) {
        // For command "make" and status 2 the message reads: Command 'make' returned status 2.
        super("Command '" + command + "' returned status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
