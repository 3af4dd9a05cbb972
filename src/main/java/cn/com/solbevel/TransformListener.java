package cn.com.solbevel;

/**
 * The engine's listener on its transform state. The engine holds one and calls no member of it.
 */
public interface TransformListener {
}
