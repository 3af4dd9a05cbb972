/*
 * Defines an optional-like stream of T values. toBox wraps a list in a ListStream inside a Box,
 * and foldRight threads an accumulator through a stream's items by handing a FoldConsumer to
 * ifPresent.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class AbstractStream<T> implements Optional<T> {
    /**
     * Only List inputs get wrapped in a ListStream. Sets and any other collection get the shared
     * EMPTY box.
     */
    public Box<AbstractStream> toBox(Collection<T> items) {


        if (items instanceof List) {
            Box<AbstractStream> result = new Box<AbstractStream>(new ListStream<T>((List<T>) items));
            return result;
        } else if( items instanceof Set) {
            return EMPTY;
        } else {
            return EMPTY;
        }
    }
    public static final Box<AbstractStream> EMPTY = new Box<AbstractStream>(null);

    /**
     * Applies op in item order with the seed first: items a, b give op(op(sed, a), b).
     */
    public static <T> T foldRight(Binary<? extends T, T, T > op, T sed,AbstractStream<T> stream){
        // The seed sits in a MutableBox that FoldConsumer updates through op, and the box's final
        // value is the result.
        MutableBox<T> out = new MutableBox<T>(sed);
        stream.ifPresent(new FoldConsumer(out,op));
        return out.get();
    }
}
