/*
 * LogRecord whose text is the LogMessage expanded at construction; the message object is kept for
 * handlers that need its code or parameters.
 */
package cn.com.solbevel;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class MessageLogRecord extends LogRecord {

    public MessageLogRecord(Level level, LogMessage message) {
        super(level, message.getMessage());
        this.message=message;
    } 

    public LogMessage getMessageObject() {
        return message;
    } 

    protected final LogMessage message;

}
