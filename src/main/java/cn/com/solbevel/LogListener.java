package cn.com.solbevel;

/**
 * Plain messages go out at info level. Failures go out at error level with empty text, the
 * throwable carrying the detail.
 */
public class LogListener
    implements LogSink
{
    public void log(LogMessage m)
    {
        AppLog.getLogger().info(m.getMessage());
    }


    public void log(CodedException exception)
    {
        AppLog.getLogger().error("", exception);
    }


    public void log(LogMessage file, Throwable e)
    {
        AppLog.getLogger().error("", e);
    }
}
