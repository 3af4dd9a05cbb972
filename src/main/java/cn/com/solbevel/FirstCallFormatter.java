/*
 * Prints only the first collected call formatter; the list must be non-empty, otherwise get(0)
 * throws.
 */
package cn.com.solbevel;

import java.util.List;

class FirstCallFormatter extends Printable {
    private final List<CallFormatter> formatters;

    public FirstCallFormatter(List<CallFormatter> formatters) {
        this.formatters = formatters;
    }

    @Override
    public void appendTo(StringBuilder sb, boolean pythonLike) {
        formatters.get(0).appendTo(sb, pythonLike);
    }
}
