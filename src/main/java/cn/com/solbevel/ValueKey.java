package cn.com.solbevel;

/**
 * Marker interface for keys that value phis are placed for.
 */
public interface ValueKey {
}
