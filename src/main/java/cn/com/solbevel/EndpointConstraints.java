/*
 * Gives the two constraint points, the first and the last, that bound the path of a finding.
 */
package cn.com.solbevel;

/**
 * A finding whose path runs between two constraint points: where it starts and where it ends.
 */
public interface EndpointConstraints {

    AbstractSourceLocation firstConstraint();

    AbstractSourceLocation lastConstraint();
}
