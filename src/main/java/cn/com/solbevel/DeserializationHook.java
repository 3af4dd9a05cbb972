/*
 * Holds one static step that cannot be instantiated. Call run after the state is read back and
 * before entry points are looked up again.
 */
package cn.com.solbevel;

/**
 * What runs once saved call-graph state has been read back: the read gives new function objects,
 * so the entry points cached under the old ones are dropped and found again on demand.
 */
final class DeserializationHook {

    private DeserializationHook() {
    }

    static void run() {
        EntryPointAnalyzer.clearCache();
    }
}
