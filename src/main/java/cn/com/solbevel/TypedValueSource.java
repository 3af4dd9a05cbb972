package cn.com.solbevel;

/**
 * A source node of the taint graph that stands for the rule it was made from, which getPosition
 * gives. SourceNode2 and SourceNode3 are the two kinds.
 */
interface TypedValueSource extends TaintNode, Comparable {

    Rule getPosition();
}
