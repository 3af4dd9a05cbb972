package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModifierSet implements Serializable, Comparable, Iterable<Modifier2> {

    private final EnumSet<Modifier2> modifiers;

    private ModifierSet() {
        this.modifiers=EnumSet.noneOf(Modifier2.class);
    }

    public ModifierSet(List<Modifier2> modifiers) {
        if (modifiers.isEmpty())
            this.modifiers=EnumSet.noneOf(Modifier2.class);
        else
            this.modifiers=EnumSet.copyOf(modifiers);
    }

    public ModifierSet(Modifier2 mod0) {
        this.modifiers=EnumSet.of(mod0);
    }

    public ModifierSet(Modifier2 mod0, Modifier2... rest) {
        this.modifiers=EnumSet.of(mod0, rest);
    }

    private ModifierSet(EnumSet<Modifier2> set) {
        this.modifiers=set;
    }

    public int size() {
        return modifiers.size();
    }

    @Override
    public Iterator<Modifier2> iterator() {
        return modifiers.iterator();
    }

    public ModifierSet with(Modifier2... mods) {
        EnumSet<Modifier2> set=EnumSet.copyOf(modifiers);
        set.addAll(Arrays.asList(mods));
        return new ModifierSet(set);
    }

    public ModifierSet union(ModifierSet that) {
        EnumSet<Modifier2> set=EnumSet.copyOf(this.modifiers);
        set.addAll(that.modifiers);
        return new ModifierSet(set);
    }

    public ModifierSet without(Modifier2... mods) {
        EnumSet<Modifier2> set=EnumSet.copyOf(modifiers);
        set.removeAll(Arrays.asList(mods));
        return new ModifierSet(set);
    }

    public boolean hasAll(Modifier2... mods) {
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

        if ((comp=this.modifiers.size() - that.modifiers.size()) != 0)
            return comp;

        Iterator<Modifier2> iter1=this.modifiers.iterator();
        Iterator<Modifier2> iter2=that.modifiers.iterator();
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
        List<String> astrings=new ArrayList<String>();
        for (Modifier2 modifier : modifiers)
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
        return compareModifiers((ModifierSet) classInfo);
    }

    
    public static final ModifierSet EMPTY=new ModifierSet();
}
