/*
 * Collects log lines in memory and writes them out only when reset runs, each through writeLine,
 * which prints to the debug output stream. Subclasses override writeLine to send the flushed lines
 * elsewhere.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class BufferedLogger extends DebugLogger {

    private final List<String> lines = new ArrayList<>();

    @Override
    public void log(String msg) {
        logIn(msg, null);
    }

    @Override
    public void logIn(String text, AnsiColor color) {
        // The color escape is applied only when prefixing is on and a color is given; log always
        // passes null, so plain messages are stored unchanged.
        if (DebugFlag.prefixEnabled && color != null)
            text = color + text + AnsiColor.E;

        lines.add(text);
    }

    @Override
    protected void reset() {
        // Lines go out in the order they were logged, and the buffer is cleared afterwards so a
        // later reset does not repeat them.
        for (String line : lines) {
            writeLine(line);
            if (DebugFlag.echoEnabled)
                Console.STDERR.println(line);
        }
        lines.clear();
    }

    protected void writeLine(String text) {
        DebugFlag.output.println(text);
    }
}
