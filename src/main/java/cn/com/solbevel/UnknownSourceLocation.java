/*
 * Adds nothing to SourceLocation except INSTANCE, a single shared object built through the
 * implicit no-argument constructor.
 */
package cn.com.solbevel;

/**
 * The location of a node with no known source position: every position is -1 and there is no
 * file. INSTANCE is shared; callers tell it apart from a real location with instanceof.
 */
public class UnknownSourceLocation extends SourceLocation {
    public static final UnknownSourceLocation INSTANCE = new UnknownSourceLocation();
}
