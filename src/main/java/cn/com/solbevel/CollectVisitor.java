/*
 * Flattens nested Optionals into a list: plain values go to sink, while an Optional child is
 * flattened and its contents are revisited by this same visitor.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;

class CollectVisitor extends Unary {
    final ListStream owner;
    private final List sink;

    CollectVisitor(ListStream owner, List sink) {
        this.owner = owner;
        this.sink = sink;
    }

    public Void accept(Object child) {
        if (!(child instanceof Optional)) {
            sink.add(child);
        } else {
            ((Optional) CompareUtils.cast(child)).flatten().ifPresent(this);
        }
        return null;
    }

    @Override
    public Object apply(Object child) {
        return this.accept(child);
    }
}
