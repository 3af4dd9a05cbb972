/*
 * Gives callers the log4j Logger that SkyCSharp.getLogger() returns.
 */
package cn.com.solbevel;

import org.apache.log4j.Logger;

public class LoggerHolder {

    /**     * 获取Logger */
    public static Logger getLogger() {
        return SkyCSharp.getLogger();
    }
}
