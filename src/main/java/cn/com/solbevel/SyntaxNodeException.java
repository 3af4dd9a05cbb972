/*
 * An unchecked exception whose message is paired with the syntax node, which a catcher can read
 * back.
 */
package cn.com.solbevel;

/**
 * Carries the node the failure concerns. The node is stored as given, without a null check.
 */
public class SyntaxNodeException extends RuntimeException {
    public final SyntaxNode node;

    public SyntaxNodeException(SyntaxNode node, String message) {
        super(message);
        this.node = node;
    }
}
