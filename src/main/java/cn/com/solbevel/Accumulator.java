/*
 * A mutable reduction container holding one running value. Elements are folded in by the
 * accumulator function under the object's lock, two containers combine into a new one through the
 * combiner function, and the final value is read out at the end. ReducingCollector calls the
 * static raw-typed helpers as its entry points.
 */
package cn.com.solbevel;

import java.util.function.BiFunction;

class Accumulator<E,F> {
    private final BiFunction<F,E,F> accumulatorFn;
    private final BiFunction<F, F, F> combinerFn;

    private volatile F value;

    Accumulator(F initialValue, BiFunction<F, E, F> accumulatorFn, BiFunction<F, F, F> combinerFn) {
        value = initialValue;
        this.accumulatorFn = accumulatorFn;
        this.combinerFn = combinerFn;
    }

    private synchronized void applyElement(E element) {
        value = accumulatorFn.apply(value, element);
    }

    private Accumulator<E,F> merged(Accumulator<E,F> right) {
        return new Accumulator<>(combinerFn.apply(this.value, right.value), accumulatorFn, combinerFn);
    }

    private F value() {
        return value;
    }

    static void accumulate(Accumulator a, Object e) {
        a.applyElement(e);
    }

    static Accumulator combine(Accumulator a, Accumulator b) {
        return a.merged(b);
    }

    static Object finish(Accumulator a) {
        return a.value();
    }

}
