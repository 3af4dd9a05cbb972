/*
 * An endpoint node tied to a receiver location, whose rule is the one getPosition returns.
 */
package cn.com.solbevel;

/**
 * A taint node that stands at a receiver location of a function, such as an entry point's
 * parameter.
 */
public interface LocatedNode extends EndpointNode {

    ReceiverRef getLocation();

    LoadedRule getPosition();

    default LoadedRule getRule() {
        // getRule simply returns getPosition, so implementers supply only getPosition.
        return getPosition();
    }
}
