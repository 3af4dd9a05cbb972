/*
 * Folds each visited item into a MutableBox, passing the running value first. With 0 in the box
 * and addition, items 1, 2, 3 leave 1, 3, 6.
 */
package cn.com.solbevel;

class FoldConsumer extends Unary {
    private final MutableBox accumulator;
    private final Binary folder;

    FoldConsumer(MutableBox accumulator, Binary folder) {
        this.accumulator = accumulator;
        this.folder = folder;
    }

    public Void accept(Object item) {
        accumulator.set(folder.apply(accumulator.get(), item));
        return null;
    }

    @Override
    public Object apply(Object item)
    {
        return this.accept(item);
    }
}
