/*
 * Keeps one analysed function's taint summary: where taint enters (sources), where it is consumed
 * (sinks), which parameter-to-parameter flows pass through (passthroughs), and the issues found
 * inside it. Analysis code feeds it through addOutbound, addPassthrough, addFlow and
 * setMapFunctionProfile, each of which remaps locations onto parameters under size limits and
 * drops entries that are too deep. Callers read it back through computeSources, computeSinks and
 * computePassthroughs, which expand variadic locations for a given call. persist moves non-empty
 * state and issues into CacheRegistry under cacheKey behind soft handles, so addFlow must not run
 * after it; finalizeEntries sorts node sets and then releases the strong copy.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public class TaintProfile extends FlowResult implements Persistable2 {
    /**
     * Starts as a strong handle; persist may swap it for a SoftSummaries that keeps a strong copy
     * until finalizeEntries clears it.
     */
    private ValueHandle<Summaries> stateRef = new StrongRef<>(new Summaries());
    /**
     * After persist, a non-empty issue set becomes a SoftRoots handle whose get() may yield null,
     * and getIssueSet then reloads it from the cache.
     */
    private ValueHandle<CompactSet<TaintIssue>> issuesRef = new StrongRef<>(new LinkedCompactSet<>());
    /**
     * Mirrors the size of the issue set after each addFlow, so it stays readable even when the
     * issue set has been released from memory.
     */
    private int issueCount = 0;
    private final FunctionDescriptor method;
    /**
     * Added to the parameter bias when locating GLOBALS receivers; it is 1 for external-like
     * functions and 0 otherwise.
     */
    private final int paramOffset;
    /**
     * When null, addPassthrough records nothing and toString prints '-' in place of a passthrough
     * count.
     */
    AccessPathLimits passthroughLimit;
    AccessPathLimits sinkLimit;
    AccessPathLimits sourceLimit;
    private FieldAccess mapFunctionProfile = null;
    /**
     * Used by compactEntries when two sink keys collapse onto one location: builds a new Sink
     * holding the paths of both inputs.
     */
    private static final BiFunction<RelationA, RelationA, RelationA> sinkMerger = (p1, p2) -> {
        Sink result = new Sink();
        result.addAll(p1);
        result.addAll(p2);
        return result;
    };
    /**
     * Source counterpart of sinkMerger: a fresh SourcePaths holding the paths of both colliding
     * entries.
     */
    private static final BiFunction<RelationB, RelationB, RelationB> sourceMerger = (source1, source2) -> {
        SourcePaths result = new SourcePaths();
        result.addAll(source1);
        result.addAll(source2);
        return result;
    };
    /**
     * Both flags are constant true, so persist always caches non-empty issues and non-empty state.
     */
    private static final boolean cacheIssues = true;
    private static final boolean cacheProfile = true;
    private boolean passthroughDepthExceeded;
    private boolean chainDepthExceeded;
    /**
     * Interns (path, taint set) pairs so equal issue endpoints with equal taint sets share one
     * TaintPath instance; dropped in persist.
     */
    private transient Interner<Pair<cn.com.solbevel.TaintPath, ElementList>> pairInterner = new Interner<>(false);
    /**
     * Interns issue paths; each constructor seeds it with the default ElementList so that value is
     * always the shared instance.
     */
    private transient Interner<ElementList> issueInterner;
    Long cacheKey;
    /**
     * Shared across all instances, so every profile gets a distinct cacheKey, which names its
     * entries in CacheRegistry.
     */
    private static AtomicLong idGenerator = new AtomicLong();
    private static final String exceedsLimitSuffix = " exceeds limit ";
    private static final String depthSuffix = " depth ";
    private static final String ofDepthSuffix = " of depth ";

    /**
     * Seeds the issue interner first, then fixes the parameter offset from the function kind and
     * takes the next cache id.
     */
    TaintProfile(FunctionDescriptor method, AccessPathLimits sourceLimit, AccessPathLimits sinkLimit, AccessPathLimits passthroughLimit) {
        (this.issueInterner = new Interner<>(false)).intern(ElementList.getDefault());
        this.method = method;
        this.paramOffset = method.isExternalLike() ? 1 : 0;
        this.passthroughLimit = passthroughLimit;
        this.sinkLimit = sinkLimit;
        this.sourceLimit = sourceLimit;
        this.cacheKey = Long.valueOf(idGenerator.getAndIncrement());
    }

    /**
     * Returns a narrowed copy only when this profile records passthroughs and the new limits
     * compare lower than its passthrough limit; otherwise the same instance is reused unchanged.
     */
    static TaintProfile restrictTo(TaintProfile taintProfile, AccessPathLimits limits) {
        if (taintProfile.passthroughLimit != null && limits.compareLimits(taintProfile.passthroughLimit) < 0) {
            return new TaintProfile(taintProfile, limits);
        }
        return taintProfile;
    }

    /**
     * Copies the old entries into fresh maps (the value objects themselves are shared), sets all
     * three limits to the new one, and re-locates only the passthrough keys under it; sink and
     * source keys keep their old locations.
     */
    private TaintProfile(TaintProfile old, AccessPathLimits limits) {
        (this.issueInterner = new Interner<>(false)).intern(ElementList.getDefault());
        this.method = old.method;
        this.paramOffset = old.paramOffset;
        this.passthroughLimit = limits;
        this.sinkLimit = limits;
        this.sourceLimit = limits;
        Summaries state = this.stateRef.get();
        Summaries oldState = old.getState();
        state.sinks.putAll(oldState.sinks);
        state.sources.putAll(oldState.sources);
        state.passthroughs.putAll(oldState.passthroughs);
        if (old.mapFunctionProfile != null) {
            this.mapFunctionProfile = old.mapFunctionProfile;
        }
        rebaseSources(this.method.getLanguage(), state, limits);
        flushState(state);
    }

    /**
     * Normalizes the link's location the same way addOutbound did when storing it, so a lookup
     * hits the key written earlier.
     */
    public TaintNode findEdge(PlacedLink link) {
        ReceiverRef location = normalize(link.getLocation());
        // Before roots are computed, getState is used, which for a SoftSummaries reads the strong
        // copy instead of the soft one.
        Summaries state = (!TaintModel.getInstance().isRootsComputed()) ? this.getState() : this.stateRef.get();
        switch (link.getKind()) {
            case SINK:
                return findWithFallback(state.sinks, location);
            case SOURCE:
                return findWithFallback(state.sources, location);
            default:
                throw new UnsupportedOperationException(link.getKind().toString());
        }
    }

    // Without an exact match on the dots receiver, tries the indexed wildcard path, then the bare wildcard, then the empty path.
    private <N extends TaintNode> N findWithFallback(Map<ReceiverRef, N> map, ReceiverRef location) {
        // An exact hit, or any miss on a non-dots receiver, is returned as is, possibly null.
        TaintNode node = map.get(location);
        if (node == null && location.kind == ReceiverKind.DOTS && this.method.getLanguage().usesIndexedVarargs()) {
            ElementPath path = location.path;
            // For a dots path p this first tries the wildcard, then "0", then p, i.e. the form
            // normalize gives the first extra argument.
            ElementPath remapped = ElementPath.of(ElementPath.WILDCARD, new NameElement("0")).append(path);
            TaintNode result = map.get(new ReceiverRef(ReceiverKind.DOTS, remapped));
            if (result != null) {
                return (N) result;
            }
            result = map.get(new ReceiverRef(ReceiverKind.DOTS, ElementPath.of(ElementPath.WILDCARD)));
            if (result != null) {
                return (N) result;
            }
            // Last fallback; returns null if even the empty dots path is absent.
            return map.get(new ReceiverRef(ReceiverKind.DOTS, ElementPath.EMPTY));
        }
        return (N) node;
    }

    /**
     * Turns a stored dots receiver into the receivers the given call actually passes; non-dots
     * receivers, or a null call, come back as a single unchanged entry.
     */
    private List<ReceiverRef> expandPaths(FunctionCall call, ReceiverRef location) {
        if (location.kind != ReceiverKind.DOTS || call == null) {
            return Collections.singletonList(location);
        }
        // Index of the variadic parameter in the resolved callee: with 3 declared parameters extra
        // becomes 2; with no resolved callee it stays 0.
        int extra = 0;
        FunctionDescriptor resolved = call.resolveFunction();
        if (resolved != null) {
            assert resolved.isVariadic() : resolved.getName();
            int nargs = resolved.getParamTypes().length;
            if (nargs > 0) {
                extra = nargs - 1;
            }
        }
        List<ReceiverRef> result = new ArrayList<>();
        List args = call.getArguments();
        // A path already indexed as wildcard plus name element is kept whole and bound to the
        // variadic parameter itself.
        if (resolved != null && this.method.getLanguage().usesIndexedVarargs() && location.path.size() >= 2 && location.path.get(0) == ElementPath.WILDCARD && (location.path.get(1) instanceof NameElement)) {
            result.add(new ReceiverRef(ReceiverKind.ofParameter(resolved, extra), location.path));
            return result;
        }
        // When the callee collects or forwards its varargs, one receiver on the variadic parameter
        // covers all of them.
        if (resolved != null && (resolved.isVarargsCollected() || resolved.isVarargsForwarded())) {
            result.add(new ReceiverRef(ReceiverKind.ofParameter(resolved, extra), location.path));
        } else {
            // Otherwise one receiver per actual argument from index extra on: with extra 2 and
            // five arguments, arguments 2, 3 and 4; an unresolved callee expands over every
            // argument.
            for (int index = extra; index < args.size(); index++) {
                result.add(new ReceiverRef(ReceiverKind.ofParameterProperty((Expression) args.get(index)), location.path));
            }
        }
        return result;
    }

    // Receivers on the trailing variadic parameter (or beyond it) are mapped onto the dots receiver.
    private ReceiverRef normalize(ReceiverRef location) {
        // Only indexed receivers of variadic functions are rewritten; any other location is
        // returned unchanged.
        if (this.method.isVariadic() && (location.kind instanceof IndexedReceiver)) {
            try {
                // A receiver on an earlier, fixed parameter falls through and stays as it is; only
                // the last parameter maps straight to dots.
                int index = ReceiverKind.indexOfKind(this.method, location.kind);
                if (index == this.method.getParamTypes().length - 1) {
                    return new ReceiverRef(ReceiverKind.DOTS, location.path);
                }
            } catch (ReceiverException e) {
                // The index lookup failed, which is taken as a receiver beyond the declared
                // parameters, i.e. an extra variadic argument.
                ElementPath remappedPath = location.path;
                if (this.method.getLanguage().usesIndexedVarargs()) {
                    ReceiverKind variadicKindProperty = ReceiverKind.ofParameter(this.method, this.method.getParamTypes().length - 1);
                    // Offset from the variadic slot: with the variadic parameter at index 2 and a
                    // receiver at index 4, rindex is 2 and the path becomes wildcard, "2", then
                    // the original path.
                    int rindex = ((IndexedReceiver) location.kind).getIndex() - ((IndexedReceiver) variadicKindProperty).getIndex();
                    remappedPath = ElementPath.of(ElementPath.WILDCARD, new NameElement(String.valueOf(rindex))).append(remappedPath);
                }
                return new ReceiverRef(ReceiverKind.DOTS, remappedPath);
            }
        }
        return location;
    }

    @Override
    public String getSummary() {
        return "sourceLimit = " + this.sourceLimit + "\nsinkLimit = " + this.sinkLimit + "\npassthroughLimit = " + this.passthroughLimit + "\nlimitedMaxChainDepth = " + this.chainDepthExceeded + "\nlimitedMaxPassthroughChainDepth = " + this.passthroughDepthExceeded;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> getSinks() {
        // Lists the entries of state.sinks, with dots keys unexpanded since no call is given.
        return computeSources(null);
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> getSources() {
        // Lists the entries of state.sources through computeSinks, with dots keys unexpanded.
        return computeSinks(null);
    }

    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> getPassthroughs() {
        return computePassthroughs(null);
    }

    @Override
    public Collection<TaintIssue> getIssueRoots() {
        return getIssueSet();
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSources(FunctionCall call) {
        Summaries state = getState();
        List<Pair<ReceiverRef, TaintNode>> sources = new ArrayList<>(state.sinks.size());
        for (Map.Entry<ReceiverRef, RelationA> entry : state.sinks.entrySet()) {
            for (ReceiverRef path : expandPaths(call, entry.getKey())) {
                sources.add(Pair.of(path, entry.getValue()));
            }
        }
        return sources;
    }

    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSinks(FunctionCall call) {
        Summaries state = getState();
        List<Pair<ReceiverRef, TaintNode>> sinks = new ArrayList<>(state.sources.size());
        for (Map.Entry<ReceiverRef, RelationB> entry : state.sources.entrySet()) {
            for (ReceiverRef path : expandPaths(call, entry.getKey())) {
                sinks.add(Pair.of(path, entry.getValue()));
            }
        }
        return sinks;
    }

    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> computePassthroughs(FunctionCall call) {
        Summaries state = getState();
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> results = new ArrayList<>(state.passthroughs.size());
        for (Map.Entry<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> entry : state.passthroughs.entrySet()) {
            Map<SignedSet, WeightedEdge> edgeMap = entry.getValue();
            if (edgeMap == null) {
                ProjectLogger.fine(20377, this.method, entry.getKey());
            } else {
                Iterable<ReceiverRef> fromPaths = expandPaths(call, entry.getKey().first);
                Iterable<ReceiverRef> toPaths = expandPaths(call, entry.getKey().second);
                for (ReceiverRef fromPath : fromPaths) {
                    for (ReceiverRef toPath : toPaths) {
                        NullSafePair<ReceiverRef> pair = new NullSafePair<>(fromPath, toPath);
                        for (WeightedEdge weightedEdge : edgeMap.values()) {
                            results.add(Pair.of(pair, weightedEdge));
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Prefers the strong copy inside a SoftSummaries, since its soft reference may have been
     * cleared by the collector.
     */
    private Summaries getState() {
        return (this.stateRef instanceof SoftSummaries) ? ((SoftSummaries) this.stateRef).strongRef : this.stateRef.get();
    }

    void notifyListeners() {
        // Reads through the soft reference, so state can be null here and is then skipped.
        Summaries state = (this.stateRef instanceof SoftSummaries) ? ((SoftSummaries) this.stateRef).softRef.get() : this.stateRef.get();
        if (state != null) {
            for (Map.Entry<ReceiverRef, RelationB> i : state.sources.entrySet()) {
                ((NodeSet) i.getValue()).attachHandle(this, i.getKey());
            }
            for (Map.Entry<ReceiverRef, RelationA> i2 : state.sinks.entrySet()) {
                ((NodeSet) i2.getValue()).attachHandle(this, i2.getKey());
            }
        }
    }

    /**
     * Rebuilds every source and sink node set as a copy sorted by TaintPath order, reattaches it
     * to this profile under its key, and then drops the strong copy so the state is only softly
     * held.
     */
    void finalizeEntries() {
        Summaries state = (this.stateRef instanceof SoftSummaries) ? ((SoftSummaries) this.stateRef).softRef.get() : this.stateRef.get();
        if (state != null) {
            for (Map.Entry<ReceiverRef, RelationB> i : state.sources.entrySet()) {
                LinkedHashSet<TaintPath> sortedSources = sortedCopy(((NodeSet) i.getValue()).nodes);
                SourcePaths source = new SourcePaths(sortedSources);
                source.attachHandle(this, i.getKey());
                i.setValue(source);
            }
            for (Map.Entry<ReceiverRef, RelationA> i2 : state.sinks.entrySet()) {
                LinkedHashSet<TaintPath> sorted = sortedCopy(((NodeSet) i2.getValue()).nodes);
                Sink sink = new Sink(sorted);
                sink.attachHandle(this, i2.getKey());
                i2.setValue(sink);
            }
        }
        if (this.stateRef instanceof SoftSummaries) {
            ((SoftSummaries) this.stateRef).strongRef = null;
        }
    }

    /**
     * Sorts by the natural order of TaintPath, and the LinkedHashSet keeps that order for
     * iteration.
     */
    private LinkedHashSet<TaintPath> sortedCopy(Set<TaintPath> set) {
        List<TaintPath> arrayList = new ArrayList<>(set);
        Collections.sort(arrayList);
        return new LinkedHashSet<>(arrayList);
    }

    @Override
    public List<LocatedNode> computeEntryPoints(FunDecl ctx) {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<ReceiverRef, WeightedEdge>> computeTaints(FunctionCall call) {
        return Collections.emptyList();
    }

    /**
     * Records the node under a parameter-relative key; nodes deeper than the default depth are not
     * stored and set chainDepthExceeded instead.
     */
    public void addOutbound(ReceiverRef location, TaintNode node, TraceLog log) {
        if (node.depth() > LocationUtils.defaultDepth) {
            log.log(() -> {
                return "Node " + node + " depth " + node.depth() + " exceeds limit " + LocationUtils.defaultDepth;
            });
            this.chainDepthExceeded = true;
            return;
        }
        ReceiverRef location2 = normalize(location);
        Summaries state = this.stateRef.get();
        switch (node.kind()) {
            case SOURCE:
                int paramBias = 0;
                // Only GLOBALS receivers are shifted by the parameter offset; others keep bias 0.
                if (location2.kind == ReceiverKind.GLOBALS) {
                    paramBias = this.paramOffset;
                }
                ReceiverRef paramLocation = LocationUtils.locateParameter(this.method.getLanguage(), location2, this.sourceLimit, paramBias);
                // A location that cannot be expressed relative to the parameters within the
                // current limit is dropped silently.
                if (paramLocation == null) {
                    return;
                }
                SourcePaths existingSource = (SourcePaths) state.sources.get(paramLocation);
                if (existingSource == null) {
                    // Only a new key can grow the map, so limits are re-checked here and not when
                    // merging into an existing entry.
                    state.sources.put(paramLocation, new SourcePaths((Iterable) node));
                    // Sources may grow to mediumLimit entries before their access path limit is
                    // tightened and keys are compacted.
                    this.sourceLimit = tightenLimit(state.sources, this.sourceLimit, LocationUtils.mediumLimit, sourceMerger, true, log);
                    return;
                }
                existingSource.addAll((Iterable) node);
                return;
            case SINK:
                int paramBias2 = 0;
                if (location2.kind == ReceiverKind.GLOBALS) {
                    paramBias2 = this.paramOffset;
                }
                ReceiverRef paramLocation2 = LocationUtils.locateParameter(this.method.getLanguage(), location2, this.sinkLimit, paramBias2);
                if (paramLocation2 == null) {
                    return;
                }
                Sink existingSink = (Sink) state.sinks.get(paramLocation2);
                if (existingSink == null) {
                    // Sinks use the smaller smallLimit threshold before compaction starts.
                    state.sinks.put(paramLocation2, new Sink((Iterable) node));
                    this.sinkLimit = tightenLimit(state.sinks, this.sinkLimit, LocationUtils.smallLimit, sinkMerger, false, log);
                    return;
                }
                existingSink.addAll((Iterable) node);
                return;
            default:
                return;
        }
    }

    /**
     * Repeatedly lowers the limit and compacts the map until it has at most limit entries or
     * decrement stops changing the limit; for example, with limit 4 and 6 keys, one step may merge
     * two keys sharing a truncated prefix, and a second step runs if 5 remain. Returns the limit
     * reached.
     */
    private <T extends TaintNode> AccessPathLimits tightenLimit(Map<ReceiverRef, T> map, AccessPathLimits pathLimit, int limit, BiFunction<T, T, T> merger, boolean forSource, TraceLog log) {
        int size;
        while (true) {
            size = map.size();
            if (size <= limit) {
                break;
            }
            Profiler.incrementCounter(forSource ? "Taint.limited.profile.source" : "Taint.limited.profile.sink");
            AccessPathLimits nextLimit = pathLimit.decrement();
            // decrement returning an equal limit means no tighter limit exists, so the loop ends
            // even if the map is still too large.
            if (nextLimit.equals(pathLimit)) {
                break;
            }
            pathLimit = nextLimit;
            compactEntries(map, pathLimit, merger, forSource);
            log.log("Tightened limit on " + this.method + " to " + pathLimit + " to compact from " + size + " to " + map.size());
        }
        return pathLimit;
    }

    /**
     * Re-locates every key under the tighter limit into a fresh insertion-ordered map, merging
     * entries that now share a key, then replaces the map contents in place so callers keep the
     * same map object.
     */
    private <T extends TaintNode> void compactEntries(Map<ReceiverRef, T> map, AccessPathLimits pathLimit, BiFunction<T, T, T> merger, boolean forSource) {
        Map<ReceiverRef, T> compacted = new LinkedHashMap<>();
        for (Map.Entry<ReceiverRef, T> entry : map.entrySet()) {
            int paramBias = 0;
            if (entry.getKey().kind == ReceiverKind.GLOBALS) {
                paramBias = this.paramOffset;
            }
            ReceiverRef paramLocation = LocationUtils.locateParameter(this.method.getLanguage(), entry.getKey(), pathLimit, paramBias);
            // Every stored key was located under a looser limit, so failing to locate it under a
            // tighter one is treated as an invariant violation.
            if (paramLocation == null) {
                throw new IllegalStateException();
            }
            // A shorter path means the key was truncated; only such keys are counted in the
            // profiler.
            if (paramLocation.path.size() < entry.getKey().path.size()) {
                String counterName = null;
                if (forSource) {
                    counterName = "Taint.limited.profile.source.paths";
                } else {
                    counterName = "Taint.limited.profile.sink.paths";
                }
                Profiler.incrementCounter(counterName);
            }
            T prevEdge = compacted.get(paramLocation);
            if (prevEdge == null) {
                compacted.put(paramLocation, entry.getValue());
            } else {
                compacted.put(paramLocation, merger.apply(prevEdge, entry.getValue()));
            }
        }
        map.clear();
        map.putAll(compacted);
    }

    // With checkSubsumed, an edge whose signature is already recorded under a related key is dropped,
    // and after adding, the signature is removed from the other related keys.
    private static void addPassthrough(Map<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> passthroughs, NullSafePair<ReceiverRef> key, WeightedEdge data, boolean checkSubsumed) {
        SignedSet node = data.getSignature();
        if (checkSubsumed) {
            // The first scan also matches the key itself, so with checkSubsumed an edge whose
            // signature the key already holds is ignored and preferredEdge is never reached.
            Iterator<NullSafePair<ReceiverRef>> it = passthroughs.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                NullSafePair<ReceiverRef> candidate = it.next();
                // A candidate with equal or shorter (prefix) paths on both ends and the same
                // signature already covers this edge.
                if (sameEndpoints(candidate, key) && passthroughs.get(candidate).containsKey(node)) {
                    return;
                }
            }
        }
        Map<SignedSet, WeightedEdge> existing = passthroughs.get(key);
        if (existing == null) {
            Map<SignedSet, WeightedEdge> edges = new SmallMap<>();
            edges.put(node, data);
            passthroughs.put(key, edges);
        } else {
            WeightedEdge existingEdge = existing.get(node);
            if (existingEdge == null) {
                existing.put(node, data);
            } else {
                // Reached only with checkSubsumed false, as from rebaseSources; the two edges are
                // reconciled by preferredEdge.
                existing.put(node, preferredEdge(existingEdge, data));
            }
        }
        if (checkSubsumed) {
            Iterator<NullSafePair<ReceiverRef>> it2 = passthroughs.keySet().iterator();
            while (it2.hasNext()) {
                NullSafePair<ReceiverRef> other = it2.next();
                // Removes the signature from longer keys this one now covers, and drops those keys
                // entirely once their edge maps are empty.
                if (sameEndpoints(key, other) && !key.sameAs(other)) {
                    Map<SignedSet, WeightedEdge> map2 = passthroughs.get(other);
                    map2.remove(node);
                    if (map2.isEmpty()) {
                        it2.remove();
                    }
                }
            }
        }
    }

    /**
     * Chooses one of two edges with the same signature: edge2 when the weight comparison is
     * positive, else the one with fewer flagged path elements, then the lower path in CompareUtils
     * order, and edge1 when all tie.
     */
    private static WeightedEdge preferredEdge(WeightedEdge edge1, WeightedEdge edge2) {
        int cmp = CompareUtils.compare(Float.valueOf(edge1.getWeight()), Float.valueOf(edge2.getWeight()), 1);
        if (cmp != 0) {
            return cmp > 0 ? edge2 : edge1;
        }
        int cmp2 = CompareUtils.compare(Integer.valueOf(edge1.getPath().countFlagged()), Integer.valueOf(edge2.getPath().countFlagged()), 1);
        if (cmp2 != 0) {
            return cmp2 < 0 ? edge1 : edge2;
        }
        int cmp3 = CompareUtils.compare(edge1.getPath(), edge2.getPath(), 1);
        if (cmp3 != 0) {
            return cmp3 < 0 ? edge1 : edge2;
        }
        if (!CompareUtils.equal(edge1, edge2)) {
            return edge1;
        }
        return edge1;
    }

    /**
     * Directional: holds when receiver kinds match and each path of left equals, or is a proper
     * prefix of, the matching path of right.
     */
    private static boolean sameEndpoints(NullSafePair<ReceiverRef> left, NullSafePair<ReceiverRef> right) {
        return left.first.kind == right.first.kind && left.second.kind == right.second.kind && (left.first.path.equals(right.first.path) || left.first.path.isProperPrefixOf(right.first.path)) && (left.second.path.equals(right.second.path) || left.second.path.isProperPrefixOf(right.second.path));
    }

    /**
     * Stores a from-to flow for this function after the same normalization and parameter location
     * used for sources and sinks; endpoints deeper than maxFieldDepth, or that cannot be located,
     * are dropped.
     */
    public void addPassthrough(ReceiverRef from, ReceiverRef to, WeightedEdge data, TraceLog log) {
        int paramBias;
        int paramBias2;
        // A GLOBALS receiver with an empty path names no specific value and is not recorded.
        if (from.kind == ReceiverKind.GLOBALS && from.path.size() == 0) {
            return;
        }
        if (this.passthroughLimit == null) {
            return;
        }
        ReceiverRef from2 = normalize(from);
        ReceiverRef to2 = normalize(to);
        if (from2.path.cost() > this.passthroughLimit.maxFieldDepth || to2.path.cost() > this.passthroughLimit.maxFieldDepth) {
            return;
        }
        paramBias = 0;
        if (from2.kind == ReceiverKind.GLOBALS) {
            paramBias = this.paramOffset;
        }
        AccessPathLimits accessPathLimits = this.passthroughLimit;
        ReceiverRef locateParameter = LocationUtils.locateParameter(this.method.getLanguage(), from2, accessPathLimits, paramBias);
        paramBias2 = 0;
        if (to2.kind == ReceiverKind.GLOBALS) {
            paramBias2 = this.paramOffset;
        }
        AccessPathLimits accessPathLimits2 = this.passthroughLimit;
        ReceiverRef locateParameter2 = LocationUtils.locateParameter(this.method.getLanguage(), to2, accessPathLimits2, paramBias2);
        if (locateParameter == null || locateParameter2 == null) {
            return;
        }
        assert BaseTx.isSkippable(locateParameter) : locateParameter;
        assert BaseTx.isSkippable(locateParameter2) : locateParameter2;
        Summaries state = this.stateRef.get();
        NullSafePair<ReceiverRef> key = new NullSafePair<>(locateParameter, locateParameter2);
        // The edge's path passes through this same function, so a recursive edge is compared with
        // the edge stored for this key and signature in the model's current profile.
        if (appliesToMethod(data)) {
            WeightedEdge replacement = null;
            TaintProfile oldProfile = TaintModel.getInstance().getFunctionProfile(this.method);
            if (oldProfile != null) {
                Map<SignedSet, WeightedEdge> oldPassthroughs = oldProfile.getState().passthroughs.get(key);
                if (oldPassthroughs != null) {
                    replacement = oldPassthroughs.get(data.getSignature());
                }
            }
            // The earlier edge wins only if its priority is strictly lower; for example priority 3
            // stored versus 5 new keeps the stored edge.
            if (replacement != null && replacement.getPriority() < data.getPriority()) {
                final WeightedEdge recursive = data;
                final WeightedEdge previous = replacement;
                log.log(() -> {
                    return "Recursive Node " + recursive + " of depth " + recursive.getPriority() + " being replaced with previous passthrough " + previous + " of depth " + previous.getPriority();
                });
                data = replacement;
            }
        }
        // Edges whose priority exceeds minLength are not stored and only set
        // passthroughDepthExceeded.
        if (data.getPriority() > LocationUtils.minLength) {
            final WeightedEdge deep = data;
            log.log(() -> {
                return "Node " + deep + " depth " + deep.getPriority() + " exceeds limit " + LocationUtils.minLength;
            });
            this.passthroughDepthExceeded = true;
        } else {
            addPassthrough(state.passthroughs, key, data, true);
        }
    }

    /**
     * True when any element of the edge's path has this function as owner.
     */
    private boolean appliesToMethod(WeightedEdge data) {
        Iterator it = data.getPath().iterator();
        while (it.hasNext()) {
            ListElement element = (ListElement) it.next();
            if (element.containsOwner(this.method)) {
                return true;
            }
        }
        return false;
    }

    public void applyLimit(AccessPathLimits accessPathLimits) {
        Summaries state = this.stateRef.get();
        if (state.passthroughs.size() > LocationUtils.flagBits) {
        }
        flushState(state);
    }

    private void flushState(Summaries state) {
    }

    /**
     * Re-keys every passthrough under the given limits with a fixed parameter bias of 1,
     * discarding edges with either endpoint deeper than maxFieldDepth; entries that collide on a
     * new key are merged edge by edge.
     */
    private static void rebaseSources(Language2 language, Summaries state, AccessPathLimits limits) {
        if (limits == null) {
            return;
        }
        Map<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> newPassthroughs = new LinkedHashMap<>();
        Iterator<Map.Entry<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>>> it = state.passthroughs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> oldEntry = it.next();
            // Each entry is removed while being read, so the map is rebuilt from newPassthroughs
            // at the end.
            it.remove();
            ReceiverRef from = oldEntry.getKey().first;
            if (from.path.cost() > limits.maxFieldDepth) {
                continue;
            } else {
                ReceiverRef paramFrom = LocationUtils.locateParameter(language, from, limits, 1);
                ReceiverRef to = oldEntry.getKey().second;
                if (to.path.cost() > limits.maxFieldDepth) {
                    continue;
                } else {
                    ReceiverRef paramTo = LocationUtils.locateParameter(language, to, limits, 1);
                    if (paramFrom == null || paramTo == null) {
                        // An endpoint within maxFieldDepth is expected to be locatable, so a null
                        // here is an invariant violation.
                        throw new IllegalStateException();
                    }
                    NullSafePair<ReceiverRef> key = new NullSafePair<>(paramFrom, paramTo);
                    if (!newPassthroughs.containsKey(key)) {
                        // The first entry for a key is moved in as its existing edge map, and
                        // later colliding edges are merged into that map.
                        newPassthroughs.put(key, oldEntry.getValue());
                    } else {
                        for (WeightedEdge data : oldEntry.getValue().values()) {
                            addPassthrough(newPassthroughs, key, data, false);
                        }
                    }
                }
            }
        }
        state.passthroughs.putAll(newPassthroughs);
    }

    /**
     * Adds an interned copy of the issue; when an equal issue already exists, the stored one is
     * replaced only if the new one compares lower through compareIssues.
     */
    public void addFlow(TaintIssue issue) {
        TaintIssue issue2 = internIssue(issue);
        CompactSet<TaintIssue> issues = this.issuesRef.get();
        if (!issues.add(issue2)) {
            TaintIssue prev = this.issuesRef.get().findElement(issue2);
            if (issue2.compareIssues(prev) < 0) {
                this.issuesRef.get().remove(prev);
                this.issuesRef.get().add(issue2);
            }
        }
        // The count is checked after every add, so the ProcessingException is thrown as soon as
        // the set reaches the configured maximum, with the issue already recorded.
        this.issueCount = issues.size();
        if (this.issueCount >= ScanConfig.getMaxIssueCountInEachMethod()) {
            throw new ProcessingException(new LogMessage(6, "方法内缺陷数量过多"));
        }
    }

    /**
     * The interners are dropped here, so addFlow must not be called afterwards because
     * internIssue would have no interner. Empty state and empty issue sets are not cached and stay
     * in their simple refs.
     */
    public void persist() {
        this.pairInterner = null;
        this.issueInterner = null;
        assert this.issuesRef instanceof StrongRef : "this is wasted effort if we are calling ref.get() to read in and then write back out the same data";
        Set<TaintIssue> issues = getIssueSet();
        assert this.stateRef instanceof StrongRef : "this is wasted effort if we are calling ref.get() to read in and then write back out the same data";
        Summaries state = this.stateRef.get();
        // Stores the summary in CacheRegistry under cacheKey and keeps it behind a SoftSummaries,
        // which also holds a strong copy until finalizeEntries.
        if (cacheProfile && (!state.passthroughs.isEmpty() || !state.sources.isEmpty() || !state.sinks.isEmpty())) {
            CacheRegistry.putProfileData(this.cacheKey, state);
            this.stateRef = new SoftSummaries(this, state);
        }
        if (cacheIssues && !issues.isEmpty()) {
            CacheRegistry.putIssuesData(this.cacheKey, (CompactSet) issues);
            this.issuesRef = new SoftRoots((CompactSet) issues);
        }
    }

    /**
     * Failures from the cache are caught and logged with the function name, so eviction never
     * throws to the caller.
     */
    public void evictFromCache() {
        if (this.cacheKey != null) {
            try {
                CacheRegistry.removeProfileData(this.cacheKey);
                CacheRegistry.removeIssuesData(this.cacheKey);
            } catch (Throwable e) {
                LoggerHolder.getLogger().error(this.method.getName() + "方法缓存移除失败", e);
            }
        }
    }

    public int getIssueCount() {
        return this.issueCount;
    }

    /**
     * A non-null in-memory set is returned directly; otherwise the set is reloaded from
     * CacheRegistry by cacheKey.
     */
    Set<TaintIssue> getIssueSet() {
        CompactSet<TaintIssue> issues = this.issuesRef.get();
        if (issues != null) {
            return issues;
        }
        return CacheRegistry.getIssuesData(this.cacheKey);
    }

    @Override
    public boolean isPartial() {
        return true;
    }

    /**
     * A missing old profile differs exactly when the new one has any source, sink, passthrough or
     * map profile; otherwise map profiles are compared first, then key sets in both directions,
     * then each edge's priority, weight and path, and for sinks and sources only their depth.
     */
    public static boolean differsFrom(@Nullable TaintProfile oldTp, @NotNull TaintProfile newTp) {
        Summaries newM = newTp.getState();
        if (oldTp == null) {
            return (newM.sources.isEmpty() && newM.sinks.isEmpty() && newM.passthroughs.isEmpty() && newTp.mapFunctionProfile == null) ? false : true;
        }
        if (oldTp.mapFunctionProfile != null) {
            if (!oldTp.mapFunctionProfile.matches(newTp.mapFunctionProfile)) {
                return true;
            }
            if (oldTp.mapFunctionProfile.getCount() != newTp.mapFunctionProfile.getCount()) {
                return true;
            }
            if (Float.compare(oldTp.mapFunctionProfile.getProbability(), newTp.mapFunctionProfile.getProbability()) != 0) {
                return true;
            }
        } else if (newTp.mapFunctionProfile != null) {
            return true;
        }
        Summaries oldM = oldTp.getState();
        if (!newM.passthroughs.keySet().containsAll(oldM.passthroughs.keySet())) {
            return true;
        }
        if (!oldM.passthroughs.keySet().containsAll(newM.passthroughs.keySet())) {
            return true;
        }
        if (!oldM.sinks.keySet().containsAll(newM.sinks.keySet())) {
            return true;
        }
        if (!newM.sinks.keySet().containsAll(oldM.sinks.keySet())) {
            return true;
        }
        if (!oldM.sources.keySet().containsAll(newM.sources.keySet())) {
            return true;
        }
        if (!newM.sources.keySet().containsAll(oldM.sources.keySet())) {
            return true;
        }
        // The key sets already match, so each old key has a new counterpart, and the per-signature
        // key sets are also compared both ways.
        for (Map.Entry<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> entry1 : oldM.passthroughs.entrySet()) {
            Map<SignedSet, WeightedEdge> oldPt = entry1.getValue();
            Map<SignedSet, WeightedEdge> newPt = newM.passthroughs.get(entry1.getKey());
            if (newPt == null) {
                return true;
            }
            if (!oldPt.keySet().containsAll(newPt.keySet())) {
                return true;
            }
            if (!newPt.keySet().containsAll(oldPt.keySet())) {
                return true;
            }
            for (Map.Entry<SignedSet, WeightedEdge> entry2 : oldPt.entrySet()) {
                WeightedEdge oldEdge = entry2.getValue();
                WeightedEdge newEdge = newPt.get(entry2.getKey());
                if (newEdge == null) {
                    return true;
                }
                if (oldEdge.getPriority() != newEdge.getPriority()) {
                    return true;
                }
                if (Float.compare(oldEdge.getWeight(), newEdge.getWeight()) != 0) {
                    return true;
                }
                if (!oldEdge.getPath().equals(newEdge.getPath())) {
                    return true;
                }
            }
        }
        // Sink and source nodes are compared only by depth, not by the paths they hold.
        for (Map.Entry<ReceiverRef, RelationA> entry : oldM.sinks.entrySet()) {
            TaintIterable newSink = (TaintIterable) newM.sinks.get(entry.getKey());
            TaintIterable oldSink = (TaintIterable) entry.getValue();
            if (newSink == null) {
                return true;
            }
            if (newSink.depth() != oldSink.depth()) {
                return true;
            }
        }
        for (Map.Entry<ReceiverRef, RelationB> entry2 : oldM.sources.entrySet()) {
            TaintIterable newSource = (TaintIterable) newM.sources.get(entry2.getKey());
            TaintIterable oldSource = (TaintIterable) entry2.getValue();
            if (newSource == null) {
                return true;
            }
            if (newSource.depth() != oldSource.depth()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTruncated() {
        // True whenever a map function profile has been accepted by setMapFunctionProfile.
        if (this.mapFunctionProfile != null) {
            return true;
        }
        return false;
    }

    @Override
    public FieldAccess getStatus() {
        return this.mapFunctionProfile;
    }

    /**
     * True when any frame of the profile has this function as owner, the same recursion test
     * appliesToMethod applies to passthrough paths.
     */
    private boolean appliesToMapProfile(FieldAccess profile) {
        Iterator it = profile.getFrames().iterator();
        while (it.hasNext()) {
            ListElement element = (ListElement) it.next();
            if (element.containsOwner(this.method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same rules as addPassthrough: a recursive profile gives way to the model's
     * stored one if that has a strictly lower count, and a profile whose count exceeds minLength
     * is not kept and sets passthroughDepthExceeded.
     */
    public void setMapFunctionProfile(FieldAccess mapFunctionProfile, TraceLog log) {
        if (appliesToMapProfile(mapFunctionProfile)) {
            FieldAccess replacement = null;
            TaintProfile oldProfile = TaintModel.getInstance().getFunctionProfile(this.method);
            if (oldProfile != null) {
                replacement = oldProfile.getStatus();
            }
            if (replacement != null && replacement.getCount() < mapFunctionProfile.getCount()) {
                final FieldAccess recursive = mapFunctionProfile;
                final FieldAccess previous = replacement;
                log.log(() -> {
                    return "Recursive MapFunctionProfile " + recursive + " of depth " + recursive.getCount() + " being replaced with previous mapFunctionProfile " + previous + " of depth " + previous.getCount();
                });
                mapFunctionProfile = replacement;
            }
        }
        if (mapFunctionProfile.getCount() > LocationUtils.minLength) {
            final FieldAccess deep = mapFunctionProfile;
            log.log(() -> {
                return "MapFunctionProfile " + deep + " depth " + deep.getCount() + " exceeds limit " + LocationUtils.minLength;
            });
            this.passthroughDepthExceeded = true;
            return;
        }
        this.mapFunctionProfile = mapFunctionProfile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaintProfile that = (TaintProfile) o;
        Summaries thiz = getState();
        Summaries that2 = that.getState();
        if (!thiz.passthroughs.keySet().equals(that2.passthroughs.keySet()) || !thiz.sinks.keySet().equals(that2.sinks.keySet()) || !thiz.sources.keySet().equals(that2.sources.keySet())) {
            return false;
        }
        for (Map.Entry<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> entry : thiz.passthroughs.entrySet()) {
            Map<SignedSet, WeightedEdge> ptThis = entry.getValue();
            Map<SignedSet, WeightedEdge> ptThat = that2.passthroughs.get(entry.getKey());
            if (!ptThis.keySet().equals(ptThat.keySet())) {
                return false;
            }
            for (Map.Entry<SignedSet, WeightedEdge> entry1 : ptThis.entrySet()) {
                WeightedEdge thisEdge = entry1.getValue();
                WeightedEdge thatEdge = ptThat.get(entry1.getKey());
                if (Float.compare(thisEdge.getWeight(), thatEdge.getWeight()) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        Summaries state = getState();
        int result = state.sinks.keySet().hashCode();
        return (31 * ((31 * result) + state.sources.keySet().hashCode())) + state.passthroughs.keySet().hashCode();
    }

    @Override
    public String toString() {
        Summaries state = getState();
        StringBuilder sb = new StringBuilder();
        sb.append("{ sinks: ");
        sb.append(state.sinks.size());
        sb.append(", sources: ");
        sb.append(state.sources.size());
        sb.append(", passes: ");
        if (this.passthroughLimit != null) {
            // Counts individual edges across all passthrough keys, not the number of keys.
            int todo = 0;
            for (Map<SignedSet, WeightedEdge> weightedEdges : state.passthroughs.values()) {
                todo += weightedEdges.size();
            }
            sb.append(todo);
        } else {
            sb.append('-');
        }
        sb.append(", issues: ");
        sb.append(this.issueCount);
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Compares by identity, so any other limits instance, such as one produced by tightening,
     * reports a limit even if equal in value.
     */
    public boolean hasSinkLimit() {
        if (this.sinkLimit != LocationUtils.defaultLimits) {
            return true;
        }
        return false;
    }

    public boolean hasSourceLimit() {
        if (this.sourceLimit != LocationUtils.defaultLimits) {
            return true;
        }
        return false;
    }

    public boolean hasPassthroughLimit() {
        if (this.passthroughLimit != LocationUtils.defaultLimits) {
            return true;
        }
        return false;
    }

    public boolean isChainDepthExceeded() {
        return this.chainDepthExceeded;
    }

    public boolean isPassthroughDepthExceeded() {
        return this.passthroughDepthExceeded;
    }

    /**
     * Rebuilds the issue from interned endpoints and path; only the left element of each interned
     * pair is kept.
     */
    private TaintIssue internIssue(TaintIssue issue) {
        TaintPath source = this.pairInterner.intern(Pair.of(issue.source, issue.source.getTaintSet())).getLeft();
        TaintPath sink = this.pairInterner.intern(Pair.of(issue.sink, issue.sink.getTaintSet())).getLeft();
        ElementList path = this.issueInterner.intern(issue.path);
        return new TaintIssue(source, sink, path);
    }

    /**
     * Copies the passthrough maps by reference (the inner edge maps are shared) and wraps each
     * sink and source node in a shallow wrapper under the same key.
     */
    static Summaries copyState(Summaries oldState) {
        Summaries state = new Summaries();
        state.passthroughs.putAll(oldState.passthroughs);
        for (Map.Entry<ReceiverRef, RelationA> e : oldState.sinks.entrySet()) {
            state.sinks.put(e.getKey(), new ShallowSink(e.getValue()));
        }
        for (Map.Entry<ReceiverRef, RelationB> e2 : oldState.sources.entrySet()) {
            state.sources.put(e2.getKey(), new ShallowSourceNode(e2.getValue()));
        }
        return state;
    }
}
