/*
 * Holds the single constant-propagator mode; fromConfig always returns DEFAULT.
 */
package cn.com.solbevel;

/**
 * The mode the constant propagator runs in. The configuration names no other mode, so
 * fromConfig gives the default.
 */
enum OperationMode {
    DEFAULT;

    static OperationMode fromConfig() {
        return DEFAULT;
    }
}
