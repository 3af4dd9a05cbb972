/*
 * Unchecked exception whose getMessageText returns the message given to the constructor,
 * unchanged.
 */
package cn.com.solbevel;

/**
 * Unchecked. Thrown when an analysis passes one of its limits; getMessageText names the limit.
 */
public class MessageException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MessageException(String messageText) {
        super(messageText);
    }

    public String getMessageText() {
        return getMessage();
    }
}
