/*
 * Factory methods for stream collectors that fold elements into persistent lists and sets. Most
 * build a ReducingCollector from an identity value, a per-element step such as prepend or plus,
 * and a combining step such as concat or union. toSortedSet instead fills a TreeSet and converts
 * it once. The characteristic sets tell streams whether one container may be shared across threads
 * (CONCURRENT) and whether encounter order may be ignored (UNORDERED).
 */
package cn.com.solbevel;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class MultisetCollectors {

    public static <E> Collector<E,?,FluentList<E>> toMultiset() {
        return toMultiset(FluentArrayList.empty());
    }

    public static <E> Collector<E,?,FluentList<E>> toMultiset(FluentList<E> init) {
        // Each element is prepended to the list, and concat joins the partial lists from a
        // parallel split.
        return new ReducingCollector<>(init, FluentList::prepend, FluentList::concat, concurrentCharacteristics);
    }

    public static <E> Collector<FluentList<E>,?,FluentList<E>> toMultisetOfMultisets() {
        // Each incoming list is concatenated onto the result, so the output flattens all input
        // lists into one.
        return new ReducingCollector<>(FluentArrayList.empty(), FluentList::concat, FluentList::concat, concurrentCharacteristics);
    }
    public static <E> Collector<E,?,PersistentSet<E>> toSet() {
        return toUnorderedSet();
    }

    public static <E> Collector<E,?,PersistentSet<E>> toSet(PersistentSet<E> init) {
        // A PersistentSet init gets CONCURRENT only. Any other init also gets UNORDERED.
        return new ReducingCollector<>(init, PersistentSet::plus, PersistentSet::union,
                init instanceof PersistentSet ? concurrentCharacteristics : unorderedCharacteristics);
    }

    public static <E> Collector<PersistentSet<E>,?,PersistentSet<E>> toSetOfSets() {
        return new ReducingCollector<>(PersistentSet.empty(), PersistentSet::union, PersistentSet::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentSet<E>> toOrderedSet() {
        return new ReducingCollector<>(PersistentSet.empty(), PersistentSet::plus, PersistentSet::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentSet<E>> toSortedSet(final Comparator<E> comparator) {
        // The TreeSet orders and de-duplicates by the comparator before its contents become a
        // PersistentSet.
        return Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(comparator)), PersistentSet<E>::new);
    }

    public static <E> Collector<E,?,PersistentSet<E>> toUnorderedSet() {
        return new ReducingCollector<>(PersistentSet.empty(), PersistentSet::plus, PersistentSet::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentSet<E>> toConcurrentSet() {
        return new ReducingCollector<>(PersistentSet.empty(), PersistentSet::plus, PersistentSet::union, concurrentCharacteristics);
    }

    /**
     * Must precede unorderedCharacteristics, whose initializer reads it; Java rejects such a read
     * before the declaration as an illegal forward reference.
     */
    private static final PersistentSet<Collector.Characteristics> concurrentCharacteristics = new PersistentSet<>(Collector.Characteristics.CONCURRENT);
    /**
     * Holds both CONCURRENT and UNORDERED; with both, a parallel stream may feed one shared
     * container from several threads, which the synchronized fold in Accumulator allows.
     */
    private static final PersistentSet<Collector.Characteristics> unorderedCharacteristics = concurrentCharacteristics.plus(Collector.Characteristics.UNORDERED);
}
