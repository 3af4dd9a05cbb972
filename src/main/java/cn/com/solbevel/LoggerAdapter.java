/*
 * Forwards messages to a java.util.logging Logger: it parses each LogMessage's level name into a
 * Level and wraps the message in a MessageLogRecord. When logSource is set, it walks the current
 * stack to name the class and method that called ProjectLogger, rather than leaving the source
 * empty.
 */
package cn.com.solbevel;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggerAdapter implements LogSink {

    public LoggerAdapter(Logger logger) {
        this(logger,false);
    }

    public LoggerAdapter(Logger logger, boolean logSource) {
        this.logger=logger;
        this.logSource=logSource;
    } 

    public void setLogSource(boolean ls) {
        logSource=ls;
    } 

    @Override
    public void log(LogMessage mo) {
        // Level.parse accepts the names in LogMessage's table, e.g. TYPE_FINE (5) gives FINE.
        doLog(Level.parse(mo.getLevelName()), mo, null);
    } 

    @Override
    public void log(CodedException e) {
        // The exception supplies both the message and the thrown value that is attached to the
        // record.
        doLog(Level.parse(e.asMessage().getLevelName()), e.asMessage(), e);
    } 

    @Override
    public void log(LogMessage mo, Throwable t) {
        doLog(Level.parse(mo.getLevelName()), mo, t);
    } 

    private void doLog(Level level, LogMessage mo, Throwable t) {
        // Checked first so that a disabled level skips building the record and the stack walk.
        if (!logger.isLoggable(level))
            return;

        LogRecord rec=new MessageLogRecord(level, mo);
        if (t != null)
            rec.setThrown(t);

        // Setting the fields explicitly stops LogRecord from inferring a caller itself; they stay
        // null unless the walk below finds one.
        rec.setSourceClassName(null);
        rec.setSourceMethodName(null);

        if (logSource) {
            Throwable th=new Throwable();
            StackTraceElement[] eles=th.getStackTrace();
            int fc=0;
            int i;

            // The caller is the first frame after the ProjectLogger frames
            for (i=0;i < eles.length;i++) {
                StackTraceElement se=eles[i];

                if (se.getClassName().equals(loggerClassName)) { 

                    // fc becomes 1 at the first ProjectLogger frame; frames before it, such as
                    // this adapter's, are skipped, and so are the ProjectLogger frames that
                    // follow.
                    fc=1;
                } else if (fc == 0 || se.getClassName().equals(loggerClassName)) { 

                    continue;
                } else { 

                    // The first frame after the ProjectLogger frames is the caller, e.g. doLog,
                    // log, ProjectLogger.log, ProjectLogger.info, App.run stops at App.run.
                    break;
                } 
            } 

            // When no ProjectLogger frame exists, as when the adapter is called directly, i
            // reaches eles.length and the source stays null.
            if (i < eles.length) {
                rec.setSourceClassName(eles[i].getClassName());
                rec.setSourceMethodName(eles[i].getMethodName());
            } 
        } 

        logger.log(rec);
    } 

    private static final String loggerClassName=ProjectLogger.class.getName();

    protected final Logger logger;
    /**
     * Read on every doLog, so setLogSource takes effect from the next message on.
     */
    protected boolean logSource;

}
