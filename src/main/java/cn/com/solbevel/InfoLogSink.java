/*
 * Sink that sends every message and exception to the LoggerHolder logger at info level, whatever
 * the message's own level.
 */
package cn.com.solbevel;

public class InfoLogSink implements LogSink {

    @Override
    public void log(LogMessage mo) {
        LoggerHolder.getLogger().info(mo.asMessage());
    }

    @Override
    public void log(CodedException e) {
        // Only a fixed label and the exception are passed; the exception's message object is not
        // expanded here.
        LoggerHolder.getLogger().info("异常", e);
    }

    @Override
    public void log(LogMessage mo, Throwable t) {
        LoggerHolder.getLogger().info(mo.asMessage(), t);
    }
}
