/*
 * Unchecked exception holding the AccessPathLimits value given at construction in a public field.
 */
package cn.com.solbevel;

public final class LimitReachedException extends RuntimeException {
    public final AccessPathLimits cause;

    public LimitReachedException(AccessPathLimits cause2) {
        this.cause = cause2;
    }
}
