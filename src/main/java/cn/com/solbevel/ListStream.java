/*
 * Holds a List and applies the Optional operations to all its items. map and filter build fresh
 * ArrayLists, take and skip wrap subList views of the held list, and flatten copies through
 * CollectVisitor so nested Optionals become plain items. reduce and fold hand off to the inherited
 * foldRight.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ListStream<T> extends AbstractStream<T> {
    private List<T> items;

    public ListStream(List<T> newItems) {
        items = newItems;
    }

    @Override
    public void ifPresent(Unary<?,T> action) {
        for(T item : this.items) {
            action.apply(item);
        }
    }

    public ListStream<T> mapAll(Unary<? extends T, T> expr) {
        List<T> out = new ArrayList<T>(items.size());
        for (T item : items) {
            out.add(expr.apply(item));
        }
        return new ListStream<T>(out);
    }

    @Override
    public T reduce(Binary<? extends T, T, T> op) {
        // Needs at least one item, since get(0) on an empty list throws IndexOutOfBoundsException;
        // the first item seeds foldRight over the rest.
        T sed = this.items.get(0);
        ListStream<T> tail = new ListStream<T>(
                items.subList(1, items.size()));
        return foldRight(op, sed, tail);
    }

    @Override
    public T fold(Binary<? extends T, T, T> op, T sed) {
        return foldRight(op, sed, this);
    }

    /**
     * Both subList calls share storage with the held list and throw IndexOutOfBoundsException when
     * amount is below 0 or above size().
     */
    public AbstractStream<T> takeFirst(int amount){
        return new ListStream<T>(items.subList(0, amount));
    }

    public AbstractStream<T> skipFirst(int amount){
        return new ListStream<T>(items.subList(amount, items.size()));
    }

    public AbstractStream<T> filterAll(Unary<Boolean, T> guard){
        List<T> out = new ArrayList<T>();
        for (T item : items) {
            if (guard.apply(item)) {
                out.add(item);
            }
        }
        return new ListStream<T>(out);
    }

    public AbstractStream<T> copy() {
        ArrayList<T> out = new ArrayList<T>();
        // For items [1, Box(Box(2)), empty Box] the copy holds [1, 2].
        this.ifPresent(new CollectVisitor(this, out));
        return new ListStream<T>(out);
    }

    @Override
    public Optional filter(Unary expr)
    {
        return filterAll((Unary<Boolean, T>) expr);
    }

    @Override
    public Optional map(Unary expr)
    {
        return mapAll((Unary<T, T>) expr);
    }

    @Override
    public Optional flatten()
    {
        return copy();
    }

    @Override
    public Optional take(int amount)
    {
        return takeFirst(amount);
    }

    @Override
    public Optional skip(int amount)
    {
        return skipFirst(amount);
    }
}
