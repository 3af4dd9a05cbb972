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
        // Accumulator and combiner return new lists rather than changing their inputs. Duplicates
        // are kept. Declares CONCURRENT only.
        return new ReducingCollector<>(init, FluentList::prepend, FluentList::concat, concurrentCharacteristics);
    }

    public static <E> Collector<FluentList<E>,?,FluentList<E>> toMultisetOfMultisets() {
        // Each stream element is itself a multiset, and they are all concatenated.
        return new ReducingCollector<>(FluentArrayList.empty(), FluentList::concat, FluentList::concat, concurrentCharacteristics);
    }
    public static <E> Collector<E,?,PersistentList2<E>> toSet() {
        return toUnorderedSet();
    }

    public static <E> Collector<E,?,PersistentList2<E>> toSet(PersistentList2<E> init) {
        // A PersistentList2 init gets CONCURRENT only. Any other init also gets UNORDERED.
        return new ReducingCollector<>(init, PersistentList2::plus, PersistentList2::union,
                init instanceof PersistentList2 ? concurrentCharacteristics : unorderedCharacteristics);
    }

    public static <E> Collector<PersistentList2<E>,?,PersistentList2<E>> toSetOfSets() {
        return new ReducingCollector<>(PersistentList2.empty(), PersistentList2::union, PersistentList2::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentList2<E>> toOrderedSet() {
        return new ReducingCollector<>(PersistentList2.empty(), PersistentList2::plus, PersistentList2::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentList2<E>> toSortedSet(final Comparator<E> comparator) {
        return Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(comparator)), PersistentList2<E>::new);
    }

    public static <E> Collector<E,?,PersistentList2<E>> toUnorderedSet() {
        return new ReducingCollector<>(PersistentList2.empty(), PersistentList2::plus, PersistentList2::union, unorderedCharacteristics);
    }

    public static <E> Collector<E,?,PersistentList2<E>> toConcurrentSet() {
        return new ReducingCollector<>(PersistentList2.empty(), PersistentList2::plus, PersistentList2::union, concurrentCharacteristics);
    }

    /**
     * Holds CONCURRENT. unorderedCharacteristics is built from it, so it must stay declared first.
     */
    private static final PersistentList2<Collector.Characteristics> concurrentCharacteristics = new PersistentList2<>(Collector.Characteristics.CONCURRENT);
    /**
     * Holds both CONCURRENT and UNORDERED.
     */
    private static final PersistentList2<Collector.Characteristics> unorderedCharacteristics = concurrentCharacteristics.plus(Collector.Characteristics.UNORDERED);
}
