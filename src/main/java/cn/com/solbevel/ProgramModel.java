/*
 * Per-analysis store of concurrent maps, one per ModelKey, with keys registered once in a static
 * registry shared by every ProgramModel. Callers create keys through mkKey, then read and write
 * through get, getOrCompute, contains, put and removeMapping, each of which finds the key's map
 * through getModel. Expiring a phase drops the maps of its keys and makes later puts for them
 * no-ops, while get only logs that the data was requested late.
 */
package cn.com.solbevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgramModel {
    /**
     * Name-to-key registry; because it is static, a name maps to the same key in every
     * ProgramModel.
     */
    private static PersistentMap<String, ModelKey<?, ?>> KEYS = new PersistentMap<>();
    private final PersistentMap<ModelKey<?, ?>, ConcurrentMap<?, ?>> models;
    /**
     * Phases already expired in this model; get and put check it.
     */
    private final SynchronizedPersistentSet<AnalysisPhase> expiredPhases;

    @Nullable
    public <K, V> V get(ModelKey<K, V> modelKey, @NotNull K t) {
        // The lookup still runs after expiry; only a fine-level log notes the late access.
        if (this.expiredPhases.contains(modelKey.getPhase())) {
            ProjectLogger.fine(new StringBuilder().append("Data at model key '").append(modelKey.getName()).append("' requested after expiration. The lifetime of the key may need to be changed.").toString());
        }
        return getModel(modelKey).get(t);
    }

    @NotNull
    public <K, V> V getOrCompute(ModelKey<K, V> modelKey, @NotNull K t, Supplier<V> supplier) {
        // ConcurrentHashMap runs the supplier only when the key is missing, and a null from it
        // stores nothing; unlike put, there is no expiry check here.
        return getModel(modelKey).computeIfAbsent(t, k -> {
            return supplier.get();
        });
    }

    public <K, V> boolean contains(ModelKey<K, V> modelKey, @NotNull K t) {
        return getModel(modelKey).containsKey(t);
    }

    @Nullable
    public <K, V> V put(ModelKey<K, V> modelKey, @NotNull K t, @Nullable V v) {
        // Writes for an expired phase are dropped and return null.
        if (this.expiredPhases.contains(modelKey.getPhase())) {
            return null;
        }
        // A null value removes the key, since ConcurrentHashMap does not accept null values.
        if (v != null) {
            return getModel(modelKey).put(t, v);
        }
        return removeMapping(modelKey, t);
    }

    public <K, V> V removeMapping(ModelKey<K, V> modelKey, @NotNull K t) {
        return getModel(modelKey).remove(t);
    }

    public void expire(AnalysisPhase analysisPhase) {
        // The phase is marked first, so put calls made after this point are dropped instead of
        // refilling the removed maps.
        this.expiredPhases.add(analysisPhase);
        KEYS.values().stream().filter(modelKey -> {
            return modelKey.getPhase() == analysisPhase;
        }).forEach(this.models::remove);
    }

    @NotNull
    public <K, V> ConcurrentMap<K, V> getModel(ModelKey<K, V> modelKey) {
        // A key must be the instance registered under its name; a ModelKey built separately with a
        // registered name fails this identity check.
        if (KEYS.get((Object) modelKey.getName()) != modelKey) {
            throw new IllegalArgumentException("ProgramModel key was not constructed via ProgramModel.mkKey().");
        }
        // Maps are created lazily on first use of a key, including after expire has removed them.
        return (ConcurrentMap) CompareUtils.notNull(this.models.computeIfAbsent(modelKey, modelKey2 -> {
            return new ConcurrentHashMap();
        }));
    }

    @NotNull
    public static <K, V> ModelKey<K, V> mkKey(String str, AnalysisPhase analysisPhase) {
        // The first call for a name fixes its phase: mkKey("x", TAINT_ANALYSIS_VISITS) followed by
        // mkKey("x", BUFFER_ANALYSIS) returns the first key, still tied to TAINT_ANALYSIS_VISITS.
        return (ModelKey) CompareUtils.notNull(KEYS.computeIfAbsent(str, str2 -> {
            return new ModelKey(str2, analysisPhase);
        }));
    }

    public void reset() {
    }

    private synchronized StringBuilder describe() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ModelKey<?, ?>, ConcurrentMap<?, ?>> entry : this.models.entrySet()) {
            sb.append("For model \"").append(entry.getKey().getName()).append("\":\n");
            sb.append(describeModel(entry.getValue()));
        }
        return sb;
    }

    private StringBuilder describeModel(ConcurrentMap<?, ?> concurrentMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entrySet : concurrentMap.entrySet()) {
            sb.append(entrySet.getKey()).append(" = ").append(entrySet.getValue()).append('\n');
        }
        return sb;
    }

    public ProgramModel() {
        this.models = new PersistentMap<>();
        this.expiredPhases = new SynchronizedPersistentSet();
    }
}
