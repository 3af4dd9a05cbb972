/*
 * Pairs a label with elapsed milliseconds, clamping negative values to 0, and orders entries
 * longest first so sorted lists begin with the slowest. toString uses grouped digits, for example
 * "12,500 : label" in an English locale.
 */
package cn.com.solbevel;

import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

class TimedEntry implements Comparable
{
    private final String name;
    final long elapsed;

    TimedEntry(@NotNull String name, long elapsed)
    {
        this.name = name;
        this.elapsed = (elapsed < 0 ? 0 : elapsed);
    }

    public int compareElapsed(@NotNull TimedEntry other)
    {
        long diff = other.elapsed - this.elapsed;
        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else
            return 0;
    }

    @Override
    public String toString()
    {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(elapsed) + " : " + name;
    }

    @Override
    public int compareTo(Object o)
    {
        return compareElapsed((TimedEntry)o);
    }
}
