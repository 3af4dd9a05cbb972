/*
 * Keeps keys in insertion order, each mapped to a list of values. add and addAll create an
 * ArrayList the first time a key is used and then append to it.
 */
package cn.com.solbevel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按插入顺序保存键, 每个键对应一个值列表.
 *
 */
public class OrderedListMap<K, V> extends LinkedHashMap<K, List<V>>
{
    public void add(K key, V item)
    {
        // The cast holds for lists that add and addAll create; a different List type stored under
        // the key through put throws ClassCastException here.
        ArrayList<V> list = (ArrayList<V>)get(key);
        if (list == null)
        {
            list = new ArrayList<V>();
            put(key, list);
        }
        list.add(item);
    }
    
    public void addAll(K key, Collection<V> items)
    {
        ArrayList<V> list = (ArrayList<V>)get(key);
        if (list == null)
        {
            list = new ArrayList<V>();
            put(key, list);
        }
        list.addAll(items);
    }
    
    public List<V> getValues(Object key)
    {
        return super.get(key);
    }
}
