/*
 * Maps graph nodes to int values: put stores a value and get reads it back.
 */
package cn.com.solbevel;

/**
 * An int for each node of a graph; a node never put reads as the map's initial value.
 */
public interface NodeIntMap<N> {

    int get(N node);

    void put(N node, int value);
}
