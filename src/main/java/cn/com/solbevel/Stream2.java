package cn.com.solbevel;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class Stream2<T> implements Optional<T> {
    /**
     * Only List inputs get wrapped in a ListStream. Sets and any other collection get the shared
     * EMPTY box.
     */
    public Box<Stream2> toBox(Collection<T> items) {


        if (items instanceof List) {
            Box<Stream2> result = new Box<Stream2>(new ListStream<T>((List<T>) items));
            return result;
        } else if( items instanceof Set) {
            return EMPTY;
        } else {
            return EMPTY;
        }
    }
    public static final Box<Stream2> EMPTY = new Box<Stream2>(null);

    /**
     * Applies op in item order with the seed first: items a, b give op(op(sed, a), b).
     */
    public static <T> T foldRight(Binary<? extends T, T, T > op, T sed,Stream2<T> stream){
        MutableBox<T> out = new MutableBox<T>(sed);
        stream.ifPresent(new FoldConsumer(out,op));
        return out.get();
    }
}
