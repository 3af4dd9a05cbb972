/*
 * Implemented by anything that can present itself as a LogMessage for logging.
 */
package cn.com.solbevel;

public interface HasMessage {

    LogMessage asMessage();

}
