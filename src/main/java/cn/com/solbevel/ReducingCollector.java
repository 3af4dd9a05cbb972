/*
 * Adapts a functional reduction (an identity, a fold step and a combine step) to the Collector
 * interface, with an Accumulator as the mutable container. The supplier starts every container
 * from the same identity object, the accumulator and combiner delegate to the static helpers in
 * Accumulator, and the finisher reads the folded value out. The caller supplies the
 * characteristics, so this class fixes neither concurrency nor ordering.
 */
package cn.com.solbevel;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

class ReducingCollector<E, F>
        implements Collector<E,Accumulator<E,F>,F> {
    private final F identity;
    private final BiFunction<F,E,F> accumulatorFn;
    private final BiFunction<F,F,F> combinerFn;
    private final PersistentSet<Characteristics> characteristics;

    ReducingCollector(F identity, BiFunction<F,E,F> accumulatorFn, BiFunction<F,F,F> combinerFn, PersistentSet<Characteristics> characteristics) {
        this.characteristics = characteristics;
        this.identity = identity;
        this.accumulatorFn = accumulatorFn;
        this.combinerFn = combinerFn;
    }

    @Override
    public Supplier<Accumulator<E,F>> supplier() {
        return () -> new Accumulator<>(identity, accumulatorFn, combinerFn);
    }

    @Override
    public BiConsumer<Accumulator<E,F>,E> accumulator() {
        return (rv,o) -> Accumulator.accumulate(rv,o);
    }

    @Override
    public BinaryOperator<Accumulator<E,F>> combiner() {
        // Returns a new container holding the combined value rather than mutating either argument.
        return (rv,rv1) -> Accumulator.<E,F>combine(rv,rv1);
    }

    @Override
    public Function<Accumulator<E,F>,F> finisher() {
        // Accumulator.finish returns Object, so the cast back to F is unchecked.
        return (rv) -> (F) Accumulator.<E,F>finish(rv);
    }

    @Override
    public Set<Characteristics> characteristics() {
        // The PersistentSet is returned as the characteristics Set.
        return this.characteristics;
    }
}
