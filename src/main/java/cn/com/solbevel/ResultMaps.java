/*
 * Holds two per-block maps keyed by L, one of join states and one of value slots, stored exactly
 * as they are passed in.
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * 结果映射
 */
public class ResultMaps<L extends Key> {
    public final Map<BasicBlock, Map<L, JoinState>> joins;
    public final Map<BasicBlock, Map<L, ValueSlots>> results;

    public ResultMaps(Map<BasicBlock, Map<L, JoinState>> joins,
                      Map<BasicBlock, Map<L, ValueSlots>> results) {
        this.joins = joins;
        this.results = results;
    }
}
