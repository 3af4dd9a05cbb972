package cn.com.solbevel;

/**
 * Declares no members beyond those of TaintIterable.
 */
public interface RelationB extends TaintIterable {

}
