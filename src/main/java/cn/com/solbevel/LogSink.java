/*
 * Destination that ProjectLogger passes each message, coded exception, or message with throwable
 * to.
 */
package cn.com.solbevel;

public interface LogSink {

    void log(LogMessage mo);

    void log(CodedException e);

    void log(LogMessage mo, Throwable t);
    
}
