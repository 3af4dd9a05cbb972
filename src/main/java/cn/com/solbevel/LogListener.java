/*
 * Log sink that forwards plain messages to the shared logger at info level, and exceptions at
 * error level with no message text of their own.
 */
package cn.com.solbevel;

public class LogListener
    implements LogSink
{
    public void log(LogMessage m)
    {
        LoggerHolder.getLogger().info(m.getMessage());
    }


    public void log(CodedException exception)
    {
        LoggerHolder.getLogger().error("", exception);
    }


    public void log(LogMessage file, Throwable e)
    {
        LoggerHolder.getLogger().error("", e);
    }
}
