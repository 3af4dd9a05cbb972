package cn.com.solbevel;

import java.io.Serializable;

/** Marker interface for classes implementing {@link java.io.Serializable}
 * without any other methods or fields. */
public interface SerializableMarker extends Serializable {}
