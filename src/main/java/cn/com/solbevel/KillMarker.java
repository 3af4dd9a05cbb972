package cn.com.solbevel;

/**
 * Marker interface with no methods, implemented by KillSet.
 */
public interface KillMarker {}
