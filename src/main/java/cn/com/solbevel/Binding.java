package cn.com.solbevel;

/**
 * Wrapper around a printable value in a traced expression
 */
public abstract class Binding extends Printable {

    /**
     * The part being labelled; subclasses render around it.
     */
    public final Printable wrapped;

    protected Binding(Printable wrapped) {
        this.wrapped = wrapped;
    }

}
// End Binding.java
