/*
 * Static-only holder whose run delegates to TypeInferrer.clearTypeCache and does nothing else.
 */
package cn.com.solbevel;

/**
 * What the engine drops once phase zero has ended: the type sets cached while types were inferred,
 * which are built again on demand.
 */
public final class PhaseZeroCleanup {

    private PhaseZeroCleanup() {
    }

    public static void run() {
        TypeInferrer.clearTypeCache();
    }
}
