/*
 * Contract for picking one item from the options offered so far while skipping any in a given
 * blacklist; pick may return null.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface Chooser<T>
{
    public void offer(Set<T> newOptions);

    @Nullable
    public T pick(Collection<T> blackList);

    public int size();
}
