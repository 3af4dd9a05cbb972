/*
 * Static logging front end: the convenience methods build a LogMessage at a fixed level index and
 * fan it out to every registered LogSink. Sinks live in a copy-on-write set, so sinks can be added
 * or removed while a message is being delivered, and a failing sink is skipped unless its
 * exception implements PropagatingException. Coded messages get their text from lookupMessage,
 * which tries an optional translator and then the resource bundle arrays in the bundle map.
 * formatMessage resolves text in the same way without logging anything.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectLogger {

    /**
     * Replaces any previous translator; with null, lookups go straight to the bundles.
     */
    public static void setTranslator(StringConverter func) {
        translator=func;
        Log log=LogFactory.getLog(ProjectLogger.class);
        log.debug(log);
    }

    /**
     * Creates the map lazily under the class lock; LinkedHashMap keeps insertion order, which
     * decides which bundle set wins in lookupMessage.
     */
    private static synchronized Map<String,ResourceBundle[]> getBundles() {
        if(bundleCache==null)
            bundleCache=new LinkedHashMap<String, ResourceBundle[]>();
        return bundleCache;
    }

    public static void addSink(LogSink lo) {
        // Because this is a set, adding an equal sink twice has no effect, and that sink gets each
        // message once.
        sinks.add(lo);
    } 

    public static void removeSink(LogSink lo) {
        sinks.remove(lo);
    } 

    // Failures of a sink are ignored unless they are marked to propagate
    public static void log(LogMessage mo) {
        // The iterator works on a snapshot of the copy-on-write set, so sinks added or removed
        // meanwhile take effect from the next message.
        Iterator iter=sinks.iterator();
        while (iter.hasNext()) {
            try {
                ((LogSink)iter.next()).log(mo);
            } catch (RuntimeException e) {
                // A propagating exception ends delivery, so the later sinks miss this message.
                if (e instanceof PropagatingException)
                    throw e;
            } catch (Throwable t) {
            } 
        } 
    } 

    public static void log(CodedException e) {
        // Same fan-out as log(LogMessage), but each sink decides how to present the exception.
        Iterator iter=sinks.iterator();
        while (iter.hasNext()) {
            try {
                ((LogSink)iter.next()).log(e);
            } catch (RuntimeException e2) {
                if (e2 instanceof PropagatingException)
                    throw e2;
            } catch (Throwable t) {
            } 
        } 
    } 

    public static void log(LogMessage mo, Throwable t) {
        Iterator iter=sinks.iterator();
        while (iter.hasNext()) {
            try {
                ((LogSink)iter.next()).log(mo, t);
            } catch (RuntimeException e) {
                if (e instanceof PropagatingException)
                    throw e;
            } catch (Throwable t2) {
            } 
        } 
    } 

    /**
     * Overloads taking an int look the code up through lookupMessage; the String overloads use the
     * text directly as a ${n} template.
     */
    public static void severe(int code, Object... params) {
        log(new LogMessage(LogMessage.TYPE_SEVERE, code, params));
    } 

    public static void severe(String template, Object... params) {
        log(new LogMessage(LogMessage.TYPE_SEVERE, template, params));
    } 

    public static void warning(int code, Object... params) {
        log(new LogMessage(LogMessage.TYPE_WARNING, code, params));
    } 

    public static void warning(String template, Object... params) {
        log(new LogMessage(LogMessage.TYPE_WARNING, template, params));
    } 

    public static void info(int code, Object... params) {
        log(new LogMessage(LogMessage.TYPE_INFO, code, params));
    } 

    public static void info(String template, Object... params) {
        log(new LogMessage(LogMessage.TYPE_INFO, template, params));
    } 

    /**
     * Logs at SECONDARY_INFO, which LogMessage names INFO.
     */
    public static void config(int code, Object... params) {
        log(new LogMessage(LogMessage.SECONDARY_INFO, code, params));
    } 

    public static void severe(int code, Throwable t, Object... params) {
        log(new LogMessage(LogMessage.TYPE_SEVERE, code, params), t);
    } 

    public static void warning(int code, Throwable t, Object... params) {
        log(new LogMessage(LogMessage.TYPE_WARNING, code, params), t);
    } 

    public static void warning(String template, Throwable t, Object... params) {
        log(new LogMessage(LogMessage.TYPE_WARNING, template, params), t);
    } 

    /**
     * Logs at TYPE_FINE; like the other single-String methods, the text is still expanded, so an
     * unmatched ${0} becomes (?).
     */
    public static void debug(String desc) {
        log(new LogMessage(LogMessage.TYPE_FINE, desc));
    } 

    public static void debug(String desc, Throwable t) {
        log(new LogMessage(LogMessage.TYPE_FINE, desc), t);
    } 

    /**
     * Logs at TYPE_FINEST, the only method here that uses that index.
     */
    public static void finest(String desc) {
        log(new LogMessage(LogMessage.TYPE_FINEST, desc));
    } 

    public static void finest(String desc, Throwable t) {
        log(new LogMessage(LogMessage.TYPE_FINEST, desc), t);
    } 

    /**
     * A call with only a String binds here rather than to info(String, Object...), so it logs at
     * TERTIARY_INFO (name INFO), not TYPE_INFO.
     */
    public static void info(String desc) {
        log(new LogMessage(LogMessage.TERTIARY_INFO, desc));
    } 

    public static void info(String desc, Throwable t) {
        log(new LogMessage(LogMessage.TERTIARY_INFO, desc), t);
    } 

    /**
     * Logs at SECONDARY_WARNING, whose level name is WARNING, so these messages reach a Logger at
     * warning level.
     */
    public static void fine(String desc) {
        log(new LogMessage(LogMessage.SECONDARY_WARNING, desc));
    } 

    public static void fine(String desc, Throwable t) {
        log(new LogMessage(LogMessage.SECONDARY_WARNING, desc), t);
    } 

    public static void fine(int code, Throwable t, Object... params) {
        log(new LogMessage(LogMessage.SECONDARY_WARNING, code, params), t);
    } 

    public static void fine(int code, Object... params) {
        log(new LogMessage(LogMessage.SECONDARY_WARNING, code, params));
    } 

    /**
     * A call with no extra arguments binds to fine(String) instead; both use the same level.
     */
    public static void fine(String desc, Object... params) {
        log(new LogMessage(LogMessage.SECONDARY_WARNING, desc, params));
    } 

    /**
     * Builds a throwaway message only to expand it; nothing is sent to the sinks.
     */
    public static String formatMessage(String template, Object... arguments) {
        return resolveMessage(new LogMessage(LogMessage.TYPE_INFO, template, arguments), (String)null);
    } 

    public static String formatMessage(int code, Object... arguments) {
        return resolveMessage(new LogMessage(LogMessage.TYPE_INFO, code, arguments), (String)null);
    } 

    /**
     * After the translator, the lookup searches only the bundles registered under bundleName.
     */
    public static String formatMessage(String bundleName, int code, Object... arguments) {
        return resolveMessage(new LogMessage(LogMessage.TYPE_INFO, code, arguments), bundleName);
    } 

    /**
     * A null bundleName searches all registered bundle sets.
     */
    private static String resolveMessage(LogMessage mo, String bundleName) {
        if (bundleName != null) {
            return mo.getMessage(bundleName);
        } else {
            return mo.getMessage();
        } 
    } 

    // Asks the translator first, then every registered bundle
    static String lookupMessage(String pattern) {
        ResourceBundle[] bundles=null;
        String message=null;

        // A non-null translator answer wins over any bundle entry; null means the translator has
        // no answer.
        if(translator!=null)
            message=translator.convert(pattern);

        if (message != null)
            return message;
        // Bundle sets are searched in map insertion order and each array in index order; the first
        // hit is returned.
        Iterator iter = getBundles().values().iterator();
        while (iter.hasNext()) {
            bundles=(ResourceBundle[])iter.next();

            for (int i=0;i < bundles.length;i++) {
                try {
                    message=bundles[i].getString(pattern);
                } catch (MissingResourceException e) {
                    message=null;
                } 

                if (message != null) {
                    return message;
                } 
            } 
        } 
        // Never returns null, so callers can expand the result directly, e.g. code 42 found
        // nowhere gives "UNKNOWN_MESSAGE : 42".
        return "UNKNOWN_MESSAGE : " + pattern;
    } 

    static String lookupMessage(String pattern, String bundleName) {
        ResourceBundle[] bundles=null;
        String message=null;

        if(translator!=null)
            message=translator.convert(pattern);

        if (message != null) {
            return message;
        } 

        // Unlike the one-argument form, only this one bundle set is searched; an unregistered name
        // goes straight to the fallback text.
        bundles=getBundles().get(bundleName);

        if (bundles != null) {
            for (int i=0;i < bundles.length;i++) {
                try {
                    message=bundles[i].getString(pattern);
                } catch (MissingResourceException e) {
                    message=null;
                } 

                if (message != null) {
                    return message;
                } 
            } 
        } 

        return "UNKNOWN_MESSAGE : " + pattern;
    } 

    /**
     * The spec overloads use spec.typeId as the code and take the level index from the method
     * called; spec.getLevel is ignored.
     */
    public static void severe(MessageSpec spec, Object... params) {
        log(new LogMessage(LogMessage.TYPE_SEVERE, spec.typeId, params));
    } 

    public static void info(MessageSpec spec, Object... params) {
        log(new LogMessage(LogMessage.TYPE_INFO, spec.typeId, params));
    } 

    public static void config(MessageSpec spec, Object... params) {
        log(new LogMessage(LogMessage.SECONDARY_INFO, spec.typeId, params));
    } 

    public static void severe(MessageSpec spec, Throwable t,
        Object... params) {
        log(new LogMessage(LogMessage.TYPE_SEVERE, spec.typeId, params), t);
    } 

    public static void warning(MessageSpec spec, Throwable t,
        Object... params) {
        log(new LogMessage(LogMessage.TYPE_WARNING, spec.typeId, params), t);
    } 

    /**
     * Expands the spec's text with the arguments for display; nothing is logged.
     */
    public static String formatMessage(MessageSpec spec, Object... arguments) {
        return resolveMessage(new LogMessage(LogMessage.TYPE_INFO, spec.typeId, arguments), (String)null);
    } 

    /**
     * Each add or remove copies the backing array, while iteration takes no lock.
     */
    private static final Set<LogSink> sinks=new CopyOnWriteArraySet<LogSink>();
    private static StringConverter translator;
    /**
     * Null until getBundles first runs; it is read only through getBundles.
     */
    private static Map<String, ResourceBundle[]> bundleCache;

}
