/*
 * Appendable that copies every append to each of several StringBuilders in array order, so one
 * output pass fills them all. The three Appendable overrides delegate to the chainable methods,
 * which return this. With no builders, every append does nothing.
 */
package cn.com.solbevel;

public final class MultiAppendable implements Appendable {


    private final StringBuilder[] builders;

    public MultiAppendable(StringBuilder... builders) {
        // The varargs array is stored as given, so a caller that still holds it and changes its
        // slots changes the targets.
        this.builders = builders;
    }

    public MultiAppendable appendRange(CharSequence text, int start, int end) {
        for (StringBuilder builder : builders) {
            builder.append(text, start, end);
        }
        return this;
    }

    public MultiAppendable appendChar(char c) {
        for (StringBuilder builder : builders) {
            builder.append(c);
        }
        return this;
    }

    public MultiAppendable appendText(CharSequence c) {
        for (StringBuilder builder : builders) {
            builder.append(c);
        }
        return this;
    }

    @Override
    public Appendable append(CharSequence text, int start, int end) {
        return appendRange(text, start, end);
    }

    @Override
    public Appendable append(CharSequence c) {
        return appendText(c);
    }

    @Override
    public Appendable append(char c) {
        return appendChar(c);
    }
}
