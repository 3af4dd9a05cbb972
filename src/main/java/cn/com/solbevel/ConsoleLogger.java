/*
 * A buffered logger whose flushed lines go to the project logger at severe level.
 */
package cn.com.solbevel;

class ConsoleLogger extends BufferedLogger {
    @Override
    protected void writeLine(String text) {
        ProjectLogger.severe(text);
    }
}
