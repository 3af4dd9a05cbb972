package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * The taint model of one TaintAnalyzer run: the profile that each analysed function left, the
 * taints of globals, and the factories of the paths and edges that profiles hold. The model last
 * created is the one getInstance returns. Once computeRoots has run, profiles are final and
 * links compare deeply.
 */
public class TaintModel {
    /** When set, global taints are not recorded. */
    static final boolean verbose = false;

    /** Names already logged as over a limit, so each is logged once per run. */
    static final Set<String> visitedNames = ConcurrentHashMap.newKeySet();

    private static volatile TaintModel instance;

    final FlowReporter tracker = FlowReporter.LOGGER;

    private final Map<FunctionDescriptor, TaintProfile> profiles = new ConcurrentHashMap<>();

    private TaintStore globals = new TaintStore();

    private volatile boolean rootsComputed;

    public TaintModel() {
        instance = this;
    }

    public static TaintModel getInstance() {
        return instance;
    }

    public boolean isRootsComputed() {
        return rootsComputed;
    }

    /**
     * A new, empty profile for a run of the analysis over method.
     */
    public TaintProfile initialState(FunctionDescriptor method) {
        return new TaintProfile(method, LocationUtils.defaultLimits, LocationUtils.defaultLimits, LocationUtils.defaultLimits);
    }

    /**
     * Keeps profile as method's summary and persists it. True when it differs from the one kept
     * before, so the callers of method must be analysed again.
     */
    public boolean update(FunctionDescriptor method, TaintProfile profile) {
        TaintProfile old = profiles.put(method, profile);
        boolean changed = TaintProfile.differsFrom(old, profile);
        if (old != null && old != profile) {
            old.evictFromCache();
        }
        profile.persist();
        return changed;
    }

    /**
     * Records the global taints that method leaves; returns the globals whose taint changed.
     */
    public Set<ClassDescriptor> updateGlobals(FunctionDescriptor method,
                                              List<Triple<ClassDescriptor, AccessPath2, TaintPath>> taints, TraceLog log) {
        return globals.update(method, taints, log);
    }

    public Map<AccessPath2, ? extends TaintNode> singletonDefs(SingletonDescriptor singleton) {
        return globals.getPaths(singleton);
    }

    /**
     * What a call of function does to taint: its rules, joined with its own profile once it has
     * been analysed, restricted to limits.
     */
    public FlowResult getSummary(FunctionDescriptor function, AccessPathLimits limits) {
        FlowResult rules = new FlowRuleSet(function);
        TaintProfile profile = profiles.get(function);
        return profile == null ? rules : new UnionProvider(rules, TaintProfile.restrictTo(profile, limits));
    }

    public Map<FunctionDescriptor, FlowResult> getSummaries(Set<FunctionDescriptor> functions, AccessPathLimits limits) {
        Map<FunctionDescriptor, FlowResult> result = new HashMap<>();
        for (FunctionDescriptor function : functions) {
            result.put(function, getSummary(function, limits));
        }
        return result;
    }

    /**
     * The profile kept for function by update, or null.
     */
    public TaintProfile getFunctionProfile(FunctionDescriptor function) {
        return profiles.get(function);
    }

    /**
     * The node that a link into another function's profile stands for, or null.
     */
    public TaintNode findProfileData(PlacedLink link) {
        TaintProfile profile = profiles.get(link.getOwner());
        return profile == null ? null : profile.findEdge(link);
    }

    public TaintNode getStorageData(FieldRead read) {
        return globals.getResult(read);
    }

    /**
     * An issue: source reaches sink through the elements of inline.
     */
    public TaintIssue join(TaintPath source, TaintPath sink, ElementList inline) {
        return new TaintIssue(source, sink, inline);
    }

    public TaintPath sourcePath(Rule2 rule, FunctionDescriptor function, ReceiverRef location, ElementList elements) {
        return new PlacedLink(function, location, NodeKind2.SOURCE, elements, 0);
    }

    public RelationA relation(TaintPath path) {
        return new SingleLinkSink(path);
    }

    public RelationB flow(TaintPath path) {
        return new SingleLinkSource(path);
    }

    public WeightedEdge transform(ElementList elements) {
        return new SimplePassThrough(elements);
    }

    /**
     * Makes every profile final and gives the issues they hold: their count and an iterator.
     */
    public Pair<Integer, Iterator<TaintIssue>> computeRoots() {
        List<TaintIssue> roots = new ArrayList<>();
        for (TaintProfile profile : profiles.values()) {
            profile.finalizeEntries();
            profile.notifyListeners();
            roots.addAll(profile.getIssueRoots());
        }
        rootsComputed = true;
        return Pair.of(roots.size(), roots.iterator());
    }

    /**
     * Forgets the names logged in an earlier run.
     */
    public void clearCaches() {
        visitedNames.clear();
    }

    /**
     * Drops every profile, its cached data and the global taints.
     */
    public void clearAll() {
        for (TaintProfile profile : profiles.values()) {
            profile.evictFromCache();
        }
        profiles.clear();
        globals.clear();
        globals = new TaintStore();
        rootsComputed = false;
    }
}
