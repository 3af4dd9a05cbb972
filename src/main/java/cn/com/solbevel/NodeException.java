/*
 * Unchecked exception carrying the ProgramNode it concerns in a public field, along with a
 * message.
 */
package cn.com.solbevel;

/**
 * 结点处理异常封装
 */
public class NodeException extends RuntimeException {
    public final ProgramNode node;

    public NodeException(ProgramNode node, String message) {
        super(message);
        this.node = node;
    }
}
