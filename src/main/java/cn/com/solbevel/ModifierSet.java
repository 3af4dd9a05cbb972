/*
 * Set of Modifier values backed by an EnumSet. with, without and union copy the set and return a
 * new instance, so the receiver and shared instances such as EMPTY keep their contents. Ordering
 * compares size first and then ordinals in enum order. toString lists lowercase names sorted
 * alphabetically and comma-separated.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModifierSet implements Serializable, Comparable, Iterable<Modifier> {

    private final EnumSet<Modifier> modifiers;

    private ModifierSet() {
        this.modifiers=EnumSet.noneOf(Modifier.class);
    }

    /**
     * EnumSet.copyOf fails on an empty plain collection because it cannot learn the enum type, so
     * the empty case uses noneOf; duplicates in the list collapse.
     */
    public ModifierSet(List<Modifier> modifiers) {
        if (modifiers.isEmpty())
            this.modifiers=EnumSet.noneOf(Modifier.class);
        else
            this.modifiers=EnumSet.copyOf(modifiers);
    }

    public ModifierSet(Modifier mod0) {
        this.modifiers=EnumSet.of(mod0);
    }

    public ModifierSet(Modifier mod0, Modifier... rest) {
        this.modifiers=EnumSet.of(mod0, rest);
    }

    /**
     * Keeps set without copying; every caller passes a fresh copy.
     */
    private ModifierSet(EnumSet<Modifier> set) {
        this.modifiers=set;
    }

    public int size() {
        return modifiers.size();
    }

    @Override
    public Iterator<Modifier> iterator() {
        // Iterates in enum declaration order; the iterator belongs to the backing EnumSet, so
        // remove would change this set.
        return modifiers.iterator();
    }

    public ModifierSet with(Modifier... mods) {
        // copyOf of an EnumSet works even when it is empty, unlike the list case in the
        // constructor.
        EnumSet<Modifier> set=EnumSet.copyOf(modifiers);
        set.addAll(Arrays.asList(mods));
        return new ModifierSet(set);
    }

    public ModifierSet union(ModifierSet that) {
        EnumSet<Modifier> set=EnumSet.copyOf(this.modifiers);
        set.addAll(that.modifiers);
        return new ModifierSet(set);
    }

    public ModifierSet without(Modifier... mods) {
        EnumSet<Modifier> set=EnumSet.copyOf(modifiers);
        set.removeAll(Arrays.asList(mods));
        return new ModifierSet(set);
    }

    public boolean hasAll(Modifier... mods) {
        // Returns true for an empty argument list.
        return modifiers.containsAll(Arrays.asList(mods));
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (!(that instanceof ModifierSet))
            return false;
        ModifierSet thatSet=(ModifierSet)that;
        return this.modifiers.equals(thatSet.modifiers);
    }

    @Override
    public int hashCode() {
        return this.modifiers.hashCode();
    }

    // Orders by size first, then by the ordinals of the contained modifiers
    public int compareModifiers(@NotNull ModifierSet that) {
        if (this == that)
            return 0;

        int comp;

        // Sizes are bounded by the number of enum constants, so the difference cannot overflow;
        // e.g. any one-element set orders before any two-element set.
        if ((comp=this.modifiers.size() - that.modifiers.size()) != 0)
            return comp;

        Iterator<Modifier> iter1=this.modifiers.iterator();
        Iterator<Modifier> iter2=that.modifiers.iterator();
        // For equal sizes, the smallest ordinals are compared first, then the next pair, and so
        // on.
        while (iter1.hasNext() && iter2.hasNext())
            if ((comp=iter1.next().ordinal() - iter2.next().ordinal()) != 0)
                return comp;

        if (iter1.hasNext())
            return 1;
        if (iter2.hasNext())
            return -1;

        return 0;
    }

    @Override
    public String toString() {
        // Sorted by lowercase name, not by ordinal, so the text order can differ from iteration
        // order.
        List<String> astrings=new ArrayList<String>();
        for (Modifier modifier : modifiers)
            astrings.add(modifier.toString().toLowerCase());
        Collections.sort(astrings);

        StringBuilder buf=new StringBuilder();
        boolean first=true;
        for (String s : astrings) {
            if (!first)
                buf.append(",");
            first=false;
            buf.append(s);
        }

        return buf.toString();
    }

    @Override

    public int compareTo(Object classInfo) {
        // The cast throws ClassCastException for a non-ModifierSet, and null fails when
        // compareModifiers reads its field.
        return compareModifiers((ModifierSet) classInfo);
    }

    
    /**
     * Shared empty instance; with, without and union return new sets, leaving this one empty.
     */
    public static final ModifierSet EMPTY=new ModifierSet();
}
