/*
 * Models an access path as a list of PathElement values plus a split position, and derives new
 * paths from existing ones. Single elements always enter through the static append(ElementPath,
 * PathElement), which copies the list and cancels a trailing REFERENCE against an incoming
 * WILDCARD. Bulk operations such as concat, withoutFirst, subpath and truncateWildcards copy or
 * slice the list and recompute the split. of(LinkedList, int) is the one entry that wraps a
 * caller's list, and it maps every empty result to the shared EMPTY, so empty paths can be tested
 * by identity. Equality, hashing and ordering look only at the elements, while toString and
 * appendTo render them as debug text or as source text.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Ordered list of path elements plus an optional split position. No operation changes an existing
 * element list; each one builds a new list and returns a new path.
 */
public final class ElementPath implements SerializableMarker, Comparable, Iterable<PathElement>

{

    /**
     * Same as the static append(this, segment). A path ending in REFERENCE, given WILDCARD, comes
     * back without its last element; otherwise the result is a copy with the segment added and the
     * split kept.
     */
    public ElementPath append(PathElement segment)
    {
        return append(this, segment);
    }

    /**
     * Each segment goes through the static append in order, so a REFERENCE followed directly by
     * WILDCARD cancels at every step.
     */
    public ElementPath append(PathElement segment, PathElement ... otherSegments)
    {
        return append(append(this, segment), otherSegments);
    }



    /**
     * Shared singletons, tested by identity (==) throughout. Each element class's readResolve
     * returns the matching field, so deserialized copies keep that identity.
     */
    public static final NameElement ANY_NAME = new AnyNameElement();
    public static final IndexElement ANY_INDEX = new AnyIndexElement();
    /**
     * WILDCARD and REFERENCE are the pair that append cancels, and appendTo writes neither of
     * them.
     */
    public static final PathElement WILDCARD = new WildcardElement();
    public static final PathElement REFERENCE = new ReferenceElement();
    public static final PathElement KEYS = new KeysElement();
    public static final PathElement LAZY = new LazyElement();


    /**
     * Every path-building method copies this list before changing it. Only getElements,
     * elementIterator and iterator hand it out live, and of(LinkedList, int) may share it with its
     * caller.
     */
    private final LinkedList<PathElement> elements;

    /**
     * -1 means no split. A value equal to size() puts the split after the last element.
     */
    private final int splitIndex;                   //index of the element before which the split dot should be
    /**
     * Created while EMPTY is still null, which the constructor's assertion relies on. Every empty
     * path built through this class is this instance, so identity checks against EMPTY hold.
     */
    public static final ElementPath EMPTY = new ElementPath(new LinkedList<PathElement>(),-1);

    public static final String CANONICAL_TAG = "AccessPath.canonicalInstances";


    /**
     * Takes ownership of the given list without copying it. An empty list is allowed only while
     * EMPTY itself is being initialized.
     */
    private ElementPath(LinkedList<PathElement> elements,int splitIndex)
    {
        this.elements = elements;
        this.splitIndex = splitIndex;
        assert !elements.isEmpty()||EMPTY==null;
    }

    /**
     * An empty list always yields EMPTY and drops splitIndex. Otherwise the caller's list is
     * wrapped as is, so the caller must not modify it afterward.
     */
    public static ElementPath of(LinkedList<PathElement> elements,int splitIndex)
    {
        if(elements.isEmpty())
            return EMPTY;

        return new ElementPath(elements,splitIndex);
    }


    /**
     * Returns the backing list itself, so changing it changes this path.
     */
    public LinkedList<PathElement> getElements()
    {
        return elements;
    }

    public int getSplitIndex()
    {
        return splitIndex;
    }

    /**
     * The iterator runs over the backing list itself, so remove, set or add through it change this
     * path in place.
     */
    public ListIterator<PathElement> elementIterator()
    {
        return getElements().listIterator();
    }

    public int size()
    {
        return elements.size();
    }

    /**
     * Returns the path element at the given index.
     *
     * @param index the index of the element to be returned
     */
    public PathElement get(int index)
    {


        // LinkedList.get walks from the nearer end, so this takes linear time; an index outside
        // 0..size()-1 throws IndexOutOfBoundsException.
        return elements.get(index);
    }

    /**
     * Returns the first element in the element path, or {@code null} if the
     * path is empty.
     */
    public PathElement first()
    {
        if(elements.isEmpty ())
        {
            return null;
        }
        else
        {
            return elements.getFirst();
        }
    }

    /**
     * Returns the last element in the element path, or {@code null} if the path
     * is empty.
     */
    public PathElement last()
    {
        if(elements.isEmpty())
        {
            return null;
        }
        else
        {
            return elements.getLast();
        }
    }

    /**
     * Returns the last (i.e., closest to the head of the list) property
     * element in the element path, or {@code null} if the path does not include
     * a property element.
     */
    public PropertyElement lastProperty()
    {
        // Starting at size() and stepping back means the property element with the highest index,
        // nearest the tail, is the one returned.
        ListIterator<PathElement> iterator = elements.listIterator(elements.size());
        while (iterator.hasPrevious())
        {
            PathElement element = iterator.previous();
            if (element instanceof PropertyElement)
            {
                return (PropertyElement) element;
            }
        }
        return null;
    }

    /**
     * Returns true if the path contains multiple occurrences of the same
     * property (or more than {@link LocationUtils#maxLevel} levels of nesting)
     */
    public boolean hasCycle()
    {
        // For each property element, the scan looks only at elements that come before it.
        ListIterator<PathElement> iterator = elements.listIterator(elements.size());
        while (iterator.hasPrevious())
        {
            // previousIndex is read before previous(), so idx is the index of the element about to
            // be returned.
            int idx = iterator.previousIndex();
            PathElement element = iterator.previous();
            if (element instanceof PropertyElement)
            {
                PropertyElement pe = (PropertyElement) element;
                // listIterator(idx) starts just before the current element, so previous() visits
                // strictly earlier elements.
                ListIterator<PathElement> other = elements.listIterator(idx);
                // depth restarts for each property element, so only earlier repeats of that one
                // property count toward maxLevel, and repeats are found with equals, not identity.
                // Example: in p.q.p with p non-recursive, the outer scan takes the last p at index
                // 2, the inner scan reaches p at index 0, and the method returns true.
                int depth = 0;

                while (other.hasPrevious())
                    if (element.equals(other.previous()))
                    {
                        // A repeated non-recursive property is a cycle at once. A recursive
                        // property is a cycle once maxLevel earlier occurrences precede one of its
                        // occurrences.
                        if (!pe.getOptions().getRecursiveProperties().contains(pe.getName()))
                            return true;
                        if (++depth >= LocationUtils.maxLevel)
                            return true;
                    }
            }

        }

        return false;
    }

    /**
     * A cost model for how expensive it is to handle the given access path.
     * Properties in the language's recursive-property set count with a weight
     * of 1, all other properties and name elements with a weight of 2; the
     * weighted sum is halved.
     */
    public int cost()
    {
        // Wildcard, reference, index and other elements add nothing. Example: recursive property,
        // non-recursive property, name element gives 1+2+2=5, which integer division turns into 2.
        int result = 0;
        PathElement element;
        for (Iterator it = elements.iterator(); it.hasNext();)
            if ((element = (PathElement) it.next()) instanceof PropertyElement)
            {
                PropertyElement pe = CompareUtils.cast (element);
                result += pe.getOptions().getRecursiveProperties().contains(pe.getName()) ? 1 : 2;
            } else
            if (element instanceof NameElement)
                result += 2;

        return result / 2;
    }



    /**
     * Elements are joined by '.', with '|' placed before the element at splitIndex. Example: a,b,c
     * with split 1 prints "a.|b.c", with split 3 prints "a.b.c|", and with -1 prints "a.b.c".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        int idx;
        PathElement element;
        // The update clause appends the element after the body has run, so a '|' written for index
        // idx always lands before that element's text.
        for (ListIterator<PathElement> iterator = elements.listIterator(); iterator.hasNext(); sb.append(element.toString()))
        {
            if (!first)
                sb.append('.');
            first = false;
            idx = iterator.nextIndex();
            element = iterator.next();
            if (splitIndex == idx)
                sb.append('|');
        }

        if (splitIndex == elements.size())
            sb.append('|');
        return sb.toString();
    }

    /**
     * Debug text listing both paths element by element with their classes, followed by a
     * size-mismatch line when the lengths differ.
     */
    public String describeDiff(ElementPath other)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("checking for diffs between ").append(this).append(" and ").append(other).append(" ... \n");
        PathElement elemA;
        
        // The loop body only reads the element, and the update clause then writes its line, so
        // each element gets one line showing its runtime class.
        for (Iterator it = iterator(); it.hasNext(); sb.append("element in this access path: ").append(elemA).append(" : ").append(elemA.getClass()).append("\n"))
            elemA = (PathElement) it.next();

        PathElement elemB;
        for (Iterator it = other.iterator(); it.hasNext(); sb.append("element in other access path: ").append(elemB).append(" : ").append(elemB.getClass()).append("\n"))
            elemB = (PathElement) it.next();

        if (this == other)
            sb.append("mismatch between ").append(this).append(" and ").append(other).append(": ").append(this == other).append("\n");
        if (size() != other.size())
            sb.append("mismatch depths between ").append(this).append(" and ").append(other).append(": ").append(size()).append(" , ").append(other.size()).append("\n");
        return sb.toString();
    }

    /**
     * Only the elements take part; splitIndex is ignored, so paths that differ only in the split
     * are equal and hash alike.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof ElementPath))
            return false;
        ElementPath pp = (ElementPath) other;
        return elements.equals(pp.elements);
    }

    @Override
    public int hashCode()
    {
        return elements.hashCode();
    }

    /**
     * This is the reverse view of isProperPrefixOf: it is true when prefix is strictly shorter
     * than this path and equals its leading elements.
     */
    public boolean hasProperPrefix(ElementPath prefix)
    {
        return prefix.isProperPrefixOf(this);
    }

    public boolean isProperPrefixOf(ElementPath other)
    {
        // A path of equal or greater length can never be a proper prefix, so no path is a proper
        // prefix of itself. Past this check, other has at least one more element, which is why
        // running out of otherIterator is asserted impossible. Example: a.b is a proper prefix of
        // a.b.c, and EMPTY is a proper prefix of every non-empty path.
        if (elements.size() >= other.elements.size())
            return false;
        Iterator thisIterator = elements.iterator();
        Iterator otherIterator = other.elementIterator();
        do
        {
            if (!thisIterator.hasNext())
                break;
            if (!otherIterator.hasNext())
            {
                assert false;
                return false;
            }
            if (!((PathElement) thisIterator.next()).equals(otherIterator.next()))
                return false;
        } while (true);
        return true;
    }

    public ElementPath relativeTo(ElementPath prefix)
    {
        // equals ignores splits, so any path equal to prefix gives EMPTY whatever either split is.
        if (equals(prefix))
            return EMPTY;
        if (!hasProperPrefix(prefix))
        {
            // The result is null, not EMPTY, when prefix does not lead this path, so callers must
            // handle null.
            return null;
        } else
        {
            // A split after the prefix shifts left by skip. A split exactly at the boundary
            // survives as 0 only when the prefix also has its split at its own end; any other
            // split becomes -1. Example: a.b.c with split 2, relative to a, gives b.c with split
            // 1. With split 1 it gives split 0 only if a carries split 1.
            int skip = prefix.size();
            return of(
                    new LinkedList<PathElement>(elements.subList(skip, elements.size())), splitIndex > skip || splitIndex == skip && prefix.splitIndex == skip ? splitIndex - skip : -1);
        }
    }

    /**
     * Compares this path with the given one, first by length and then
     * element by element.
     *
     * @param o the path to be compared
     * @return a negative integer, zero, or a positive integer as this path
     * is less than, equal to, or greater than the given path
     */

    public int compareWith(@NotNull ElementPath o) {
        return compareLists(elements, o.elements);
    }

    /**
     * Compares the given lists of path elements: a shorter list comes first;
     * lists of equal length are compared element by element from left to
     * right.
     */
    private static int compareLists(LinkedList<PathElement> l1, LinkedList<PathElement> l2)
    {
        final int s1 = l1.size();
        final int s2 = l2.size();

        // Length decides first, so a shorter path always sorts before a longer one whatever its
        // contents.
        if (s1 < s2)
        {
            return -1;
        }
        if (s1 > s2)
        {
            return 1;
        }


        Iterator i1 = l1.iterator(), i2 = l2.iterator();
        // Both lists have the same length here, so the iterators end together. The first pair that
        // CompareUtils.compare reports as unequal decides the order.
        while (i1.hasNext() && i2.hasNext())
        {
            PathElement e1 = (PathElement) i1.next();
            PathElement e2 = (PathElement) i2.next();
            int res = CompareUtils.compare (e1, e2, -1);
            if (res != 0)
            {
                return res;
            }
        }

        return 0;
    }

    /**
     * Convert this path to source code.
     *
     * @param sb builder the source text is appended to
     * @param language language whose member access syntax is used
     */
    public void appendTo(StringBuilder sb, Language2 language)
    {
        // Writes properties as plain names, name elements as ['x'] and index elements as [n].
        // Wildcards and references print nothing themselves.
        if (elements.isEmpty())
        {
            return;
        }


        // el1 ends each iteration as the element just popped, so el0 below is always the element
        // before the current one, including wildcards and references that were skipped.
        PathElement el1 = null;
        // Pushing from the end makes pop() return elements from first to last.
        Stack<PathElement> stack = new Stack<PathElement>();
        for (ListIterator<PathElement> it = elements.listIterator(elements.size()); it.hasPrevious();)
            stack.push(it.previous());

        boolean print = true;       //flag indicating whether we should print elements
        // Text already in sb counts as a term, so a leading name or index element is written as a
        // subscript on it.
        boolean hadTerm = sb.length() > 0;      //flag indicating whether source code
        //terminal has been added to the string builder

        while (!stack.isEmpty())
        {
            PathElement el0 = el1;
            el1 = stack.pop();
            // el1 is set before continue, so the next element sees the wildcard in el0 when it
            // chooses its separator.
            if (el1 == WILDCARD || el1 == REFERENCE)
            {
                continue;
            }

            if (el1 instanceof NameElement)
            {
                // Subscripts are dropped before any term is written, and after a generated name
                // until the next printed property.
                if (!hadTerm || !print)
                {
                    continue;
                }

                // Example: with sb already holding x and a name element whose toString is k, this
                // appends ['k'], giving x['k'].
                sb.append("['");
                sb.append(el1.toString());
                sb.append("']");
                continue;
            }
            if (el1 instanceof IndexElement)
            {
                if (!hadTerm || !print)
                {
                    continue;
                }

                sb.append("[");
                // ANY_INDEX prints as "[]".
                sb.append(el1 == ANY_INDEX ? "" : el1.toString());
                sb.append("]");
                continue;
            }

            // A generated name is not printed and hides the subscripts that follow it.
            if (ExpressionNames.isGeneratedName(el1.toString()))
            {
                print = false;
                continue;
            }

            // The first matching language test picks the separator. Only a language matching none
            // of the tests always gets '.'; the others write a separator only right after a
            // WILDCARD.
            if (hadTerm)
            {
                // Example: for a language where isCStyle is false and isDotStyle is true, x.*.y
                // with an empty sb writes x, skips the wildcard, then writes . and y, giving x.y.
                // The same language renders x.y without the wildcard as xy.
                if (language.isCStyle() && el0 == WILDCARD)
                {
                    sb.append("->");
                } else if (language.isDotStyle())
                {
                    if (el0 == WILDCARD)
                    {
                        sb.append(".");
                    }
                } else if (language.isArrowStyle())
                {
                    if (el0 == WILDCARD)
                    {
                        sb.append("->");
                    }
                } else if (language.allowsNamedIndexing())
                {
                    if (el0 == WILDCARD)
                    {
                        sb.append(".");
                    }
                } else
                {
                    sb.append('.');
                }
            }
            sb.append(el1.toString());
            // Every written property turns print back on, so subscripts that follow it are written
            // again.
            print = true;
            hadTerm = true;
        }
    }

    /**
     * Returns a NameElement for the given value, or {@link #ANY_NAME} if the
     * value is null.
     */
    public static NameElement fromValue(ConstValue value)
    {
        // Because the null case returns the shared instance, callers can test the result against
        // ANY_NAME with ==.
        if (value != null)
            return new NameElement(value);
        else
            return ANY_NAME;
    }

    /**
     * Returns an IndexElement if the value is an integer constant, otherwise
     * {@link #ANY_INDEX}.
     */
    public static IndexElement fromIndex(ConstValue value)
    {
        // Null or any constant that is not an IntegerConstant gives ANY_INDEX, so a later ==
        // ANY_INDEX test picks out an unknown index.
        if (value instanceof IntegerConstant)
            return new IndexElement((IntegerConstant) value);
        else
            return ANY_INDEX;
    }


	/**
	 * The returned ListIterator runs over the backing list, so its remove() changes this path.
	 */
	@Override
	public Iterator iterator() {
		return elementIterator();
	}

	@Override
	public int compareTo(Object other) {
		// A non-ElementPath argument throws ClassCastException.
		return compareWith((ElementPath)other);
	}


    public ElementPath append(ElementPath other)
    {
        // This delegates to concat, so an empty side returns the other path unchanged and only
        // this path's split survives.
        return concat(this, other);
    }

    /**
     * When one side is empty, the other operand is returned as is. The result keeps ap1's split
     * index; ap2's split is dropped.
     */
    public static ElementPath concat(ElementPath ap1, ElementPath ap2)
    {
        if (ap2.size() == 0)
            return ap1;
        if (ap1.size() == 0)
            return ap2;
        // Only ap2's first element goes through append, so a trailing REFERENCE in ap1 can cancel
        // a leading WILDCARD of ap2. The rest of ap2 is copied without cancelling.
        ElementPath tmpAP1 = ap1.append(ap2.elements.getFirst());
        // A raw LinkedList copy of ap2 loses its first element, which tmpAP1 already holds, and
        // tmpAP1's elements are then inserted in front. Example: a.& plus *.b gives tmpAP1 a and a
        // copy holding b, so the result is a.b. If ap1 is just & and ap2 is just *, tmpAP1 is
        // EMPTY, the list ends up empty, and of returns EMPTY.
        LinkedList elemCopy = new LinkedList(ap2.elements);
        elemCopy.removeFirst();
        elemCopy.addAll(0, tmpAP1.elements);
        return of(elemCopy, ap1.splitIndex);
    }

    /**
     * Folds left to right: ((ap1 + c0) + c1) + ...
     */
    public static ElementPath concat(ElementPath ap1, ElementPath ... appendComponents)
    {
        ElementPath start = ap1;
        ElementPath components[] = appendComponents;
        int i = 0;
        for (int j = appendComponents.length; i < j; i++)
        {
            ElementPath item = components[i];
            start = concat(start, item);
        }

        return start;
    }

    /**
     * This goes through append rather than wrapping, so the result always holds a fresh
     * one-element list with split -1.
     */
    public static ElementPath of(PathElement elem)
    {
        return append(EMPTY, elem);
    }

    /**
     * append runs element by element, so a REFERENCE directly followed by WILDCARD in the
     * arguments cancels. Example: of(REFERENCE, WILDCARD) builds & and then returns EMPTY.
     */
    public static ElementPath of(PathElement... elements)
    {
        return append(EMPTY, elements);
    }

    /**
     * Unlike of(LinkedList, int), this overload copies and cancels. A LinkedList passed without a
     * split index resolves to this overload.
     */
    public static ElementPath of(List<PathElement> elements)
    {
        return append(EMPTY, elements);
    }

    public static ElementPath prepend(PathElement path0, ElementPath path1)
    {
        // Example: prepend(REFERENCE, *.b) first builds & alone, then concat cancels it against
        // the leading wildcard, giving b with split -1.
        return concat(append(EMPTY, path0), path1);
    }

    /**
     * Example: "a.&" plus "*" gives "a". Otherwise the element is added to a copy of the list, so
     * path0 is left unchanged and its split index is kept.
     */
    public static ElementPath append(ElementPath path0, PathElement path1)
    {
        assert path1 != null;
        // a reference directly followed by a wildcard cancels out
        if (!path0.elements.isEmpty() && path0.elements.getLast() == REFERENCE && path1 == WILDCARD)
        {
            return path0.withoutLast();
        }
        LinkedList<PathElement> el = new LinkedList<PathElement>(path0.elements);
        el.add(path1);
        return of(el, path0.splitIndex);
    }

    public static ElementPath append(ElementPath path0, PathElement... ap)
    {
        ElementPath elAP = path0;
        for (PathElement el:ap)
        {
            // Each step sees the previous result, so cancellations chain. Example: &, &, *, *
            // appended to a gives a.&, a.&.&, a.&, and finally a.
            elAP = append(elAP, el);
        }
        return elAP;
    }
    public static ElementPath append(ElementPath path0, List<PathElement> elements)
    {
        ElementPath elAP = path0;
        for (PathElement el: elements)
        {
            elAP = append(elAP, el);
        }
        return elAP;
    }

    /**
     * Returns an access path consisting of all but the first element
     * of this path, or throws {@link NoSuchElementException} if the path
     * is empty.
     *
     * @throws NoSuchElementException if the path is empty
     */
    public ElementPath withoutFirst()
    {
        if (elements.isEmpty())
        {
            throw new NoSuchElementException();
        }
        LinkedList<PathElement> el = new LinkedList<PathElement>(elements);
        el.removeFirst();
        // The split shifts left by one. A split at 0 stood before the removed element and becomes
        // -1. Example: split 2 becomes 1.
        return of(el, splitIndex > 0 ? splitIndex - 1: -1);
    }

    /**
     * Returns an access path consisting of all but the first
     * {@code start} elements of this path, or throws
     * {@link NoSuchElementException} if the path is shorter than {@code start}.
     *
     * @throws NoSuchElementException if the path is shorter than {@code start}
     */
    public ElementPath subpath(int start)
    {
        if (elements.size() < start)
        {
            throw new NoSuchElementException();
        }
        // A split at or after start shifts by start, and one before it becomes -1. Example: size
        // 4, split 3, start 2 gives split 1. start == size gives EMPTY.
        return of(new LinkedList<PathElement>(elements.subList(start, elements.size())), splitIndex >= start ? splitIndex - start: -1);
    }


    /**
     * Returns an access path consisting of all but the first element
     * of the given path, or throws {@link NoSuchElementException} if the path
     * is empty.
     *
     * @throws NoSuchElementException if the path is empty
     */
    @Deprecated
    public static ElementPath tail(ElementPath path)
    {
        return path.withoutFirst();
    }

    /**
     * Returns an access path consisting of all but the first {@code start}
     * elements of the given path, or throws {@link NoSuchElementException} if
     * the path is shorter than {@code start}.
     *
     * @throws NoSuchElementException if the path is shorter than {@code start}
     */
    @Deprecated
    public static ElementPath skip(ElementPath path, int start)
    {
        return path.subpath(start);
    }

    /**
     * Returns an access path consisting of all by the last element of this
     * path, or throws {@link NoSuchElementException} if the path is empty
     * (i.e., the parent does not exist).
     *
     * @throws NoSuchElementException if the path is empty
     */
    public ElementPath withoutLast()
    {
        if (elements.isEmpty())
        {
            throw new NoSuchElementException();
        }
        LinkedList<PathElement> el = new LinkedList<PathElement>(elements);
        el.removeLast();
        // A split below the old size is kept, so a split at size-1 now stands after the last
        // element. Example: a,b,c with split 2 becomes a,b printed "a.b|". A split at the old size
        // becomes -1.
        return of(el, splitIndex < elements.size() ? splitIndex : -1);
    }

    /**
     * Returns an access path consisting of all by the last element of the
     * given path, or throws {@link NoSuchElementException} if the path is
     * empty (i.e., the parent does not exist).
     *
     * @throws NoSuchElementException if the path is empty
     */
    @Deprecated
    public static ElementPath parent(ElementPath path)
    {
        return path.withoutLast();
    }

    /**
     * Removes the wildcard, reference and index elements beyond the first
     * {@code maxRun} of each consecutive run of such elements. Index elements
     * are removed entirely unless the preserveIndices flag is set to true.
     */
    public static ElementPath truncateWildcards(ElementPath ap, int maxRun, boolean preserveIndices)
    {
        // Working on an ArrayList copy leaves ap's own list untouched while elements are removed
        // through the iterator.
        ArrayList<PathElement> elements = new ArrayList<PathElement>(ap.getElements());
        boolean modified = false;

        // count is the length of the current run of wildcard, reference and kept index elements.
        // Any other element resets it.
        int count = 0;
        for (Iterator<PathElement> iterator = elements.iterator(); iterator.hasNext();)
        {
            PathElement e = iterator.next();

            // Removed index elements neither add to nor reset count, so wildcards separated only
            // by indices form one run. Example: maxRun 1, "a.*.[0].*.b" gives "a.*.b".
            if (!preserveIndices && e instanceof IndexElement)
            {
                modified = true;
                iterator.remove();
            }
            else if (e == ElementPath.WILDCARD || e == ElementPath.REFERENCE || e instanceof IndexElement)
            {
                count++;
                // With maxRun 0, every wildcard, reference and kept index is removed. Example:
                // maxRun 2 with preserveIndices true turns a.*.*.*.b into a.*.*.b.
                if (count > maxRun)
                {
                    iterator.remove();
                    modified = true;
                }
            }
            else
            {
                count = 0;
            }
        }


        if (modified)
        {
            // Any removal drops the split index.
            return ElementPath.of(new LinkedList<PathElement>(elements), -1);
        }
        else
        {
            // An unchanged path is returned as the same instance with its split kept.
            return ap;
        }
    }


    /**
     * Returns this same instance; no copy is made.
     */
    public ElementPath toPath() { return this; }



}
