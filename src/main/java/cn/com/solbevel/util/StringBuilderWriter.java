/*
 * Writer that appends characters to a caller-supplied StringBuilder; close drops the reference, so
 * later writes throw IllegalStateException while the builder keeps its text.
 */
package cn.com.solbevel.util;

import java.io.Writer;

/**
 * Writer that appends to a StringBuilder.
 */
public class StringBuilderWriter extends Writer {

    protected StringBuilder buffer;

    public StringBuilderWriter(StringBuilder builder) {
        if (builder == null) throw new NullPointerException();
        this.buffer = builder;
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        if (this.buffer == null) throw new IllegalStateException();
        this.buffer.append(chars, offset, length);
    }

    /**
     * Nothing is buffered, so flush does nothing.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        this.buffer = null;
    }
}
