/*
 * Collects what the per-function taint analysis produces and serves it back to later analyses and
 * to the issue search. A run over a function starts from initialState, whose limits come from
 * sourceInfo; when the run hits a limit, restart stores lower limits and the next initialState
 * uses them. update stores the finished profile and tells whether callers need another pass, while
 * getSummary and findProfileData let other functions read stored profiles. The path and edge
 * factories build the pieces that profiles hold. computeRoots finalizes every profile once and
 * hands out the issue roots, and clearAll empties profiles and globals for a new run.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * The taint model of one TaintAnalyzer run: the profile that each analysed function left, the
 * taints of globals, and the factories of the paths and edges that profiles hold. The model last
 * created is the one getInstance returns. Once computeRoots has run, profiles are final and
 * links compare deeply.
 */
public class TaintModel {
    /** When set, each update of the global taints is logged. */
    static final boolean verbose = false;

    /** Names already logged as over a limit, so each is logged once per run. */
    static final Set<String> visitedNames = ConcurrentHashMap.newKeySet();

    /**
     * Volatile, so a model built on one thread is seen by getInstance on others. clearAll leaves
     * it pointing at this model.
     */
    private static volatile TaintModel instance;

    final FlowReporter tracker = FlowReporter.LOGGER;

    /**
     * One stored profile per function. It is a concurrent map, so puts from update and reads from
     * getSummary or findProfileData need no outside lock.
     */
    private final Map<FunctionDescriptor, TaintProfile> profiles = new ConcurrentHashMap<>();

    /**
     * Not final: clearAll clears the old store and then replaces it with a fresh one.
     */
    private TaintStore globals = new TaintStore();

    /** The access path limits each function's analysis runs with, once restart lowered them. */
    private final Map<FunctionDescriptor, AccessPathLimits> limits = new ConcurrentHashMap<>();

    /**
     * Set only at the end of computeRoots and cleared only by clearAll. It is volatile so other
     * threads see the switch.
     */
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
     * The limits method is analysed with: the default ones until a restart lowered them.
     */
    public AccessPathLimits sourceInfo(FunctionDescriptor method) {
        // A function that was never restarted falls back to LocationUtils.defaultLimits.
        return limits.getOrDefault(method, LocationUtils.defaultLimits);
    }

    /**
     * The analysis of method hit the limits reached; it is run again one level lower.
     */
    public void restart(FunctionDescriptor method, AccessPathLimits reached) {
        // Overwrites any earlier entry. The new limits are derived from reached, not from the
        // stored value, and the next initialState for method picks them up.
        limits.put(method, reached.decrement());
    }

    /**
     * A new, empty profile for a run of the analysis over method.
     */
    public TaintProfile initialState(FunctionDescriptor method) {
        AccessPathLimits methodLimits = sourceInfo(method);
        // The same limits object is passed for all three limit arguments of the new profile.
        return new TaintProfile(method, methodLimits, methodLimits, methodLimits);
    }

    /**
     * Keeps profile as method's summary and persists it. True when it differs from the one kept
     * before, so the callers of method must be analysed again.
     */
    public boolean update(FunctionDescriptor method, TaintProfile profile) {
        // put returns the profile it replaced, or null on the first update for method.
        TaintProfile old = profiles.put(method, profile);
        boolean changed = TaintProfile.differsFrom(old, profile);
        // The replaced profile's cached data is dropped, except when update is called again with
        // the very same profile object.
        if (old != null && old != profile) {
            old.evictFromCache();
        }
        // The profile is persisted on every call, whether or not it changed.
        profile.persist();
        return changed;
    }

    /**
     * Records the global taints that method leaves; returns the globals whose taint changed.
     */
    public Set<ClassDescriptor> updateGlobals(FunctionDescriptor method,
                                              List<Triple<ClassDescriptor, ElementPath, TaintPath>> taints, TraceLog log) {
        return globals.update(method, taints, log);
    }

    public Map<ElementPath, ? extends TaintNode> singletonDefs(ClassDescriptor singleton) {
        return globals.getPaths(singleton);
    }

    /**
     * What a call of function does to taint: its rules, joined with its own profile once it has
     * been analysed, restricted to limits.
     */
    public FlowResult getSummary(FunctionDescriptor function, AccessPathLimits limits) {
        FlowResult rules = new FlowRuleSet(function);
        TaintProfile profile = profiles.get(function);
        // Without a stored profile, the rules alone are the summary. Otherwise the profile is
        // first cut down to the caller's limits and then joined with the rules.
        return profile == null ? rules : new UnionProvider(rules, TaintProfile.restrictTo(profile, limits));
    }

    public Map<FunctionDescriptor, FlowResult> getSummaries(Set<FunctionDescriptor> functions, AccessPathLimits limits) {
        // A HashMap with one summary per function in the set, so the result keeps no order.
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
        // The link's owner function selects the profile. A function with no stored profile gives
        // null rather than an error.
        return profile == null ? null : profile.findEdge(link);
    }

    public TaintNode getStorageData(FieldRead read) {
        return globals.getResult(read);
    }

    /**
     * An issue: source reaches sink through the elements of inline.
     */
    public TaintIssue join(TaintPath source, TaintPath sink, ElementList inline) throws ConflictException {
        // The body only stores the three parts as given. The declared ConflictException is not
        // raised here.
        return new TaintIssue(source, sink, inline);
    }

    /**
     * A path from node, which a call of function yields at location: a rule's node ends
     * the path itself; a node of function's profile (a RelationA sink or RelationB source) is
     * reached through a link into that profile.
     */
    public TaintPath sourcePath(TaintNode node, FunctionDescriptor function, ReceiverRef location, ElementList elements) {
        // Only RelationA and RelationB nodes become links that name function and location, so the
        // target can be found again through findProfileData. Their kind and depth are copied from
        // the node.
        if (node instanceof RelationA || node instanceof RelationB) {
            return new PlacedLink(function, location, node.kind(), elements, node.depth());
        }
        return new FlowNodeRef(node, elements);
    }

    /** A path from the entry node of method: like a rule's node, it ends the path itself. */
    public TaintPath entryPath(LocatedNode node, FunctionDescriptor method, ReceiverRef location, ElementList elements) {
        return new FlowNodeRef(node, elements);
    }

    /** A path from the taint that rule puts on path below the global owner. */
    public TaintPath globalPath(TaintNode rule, ClassDescriptor owner, ElementPath path, ElementList elements) {
        // The read names owner and path and starts at depth 0. getStorageData resolves such a read
        // through the global store.
        return new FieldRead(owner, path, elements, 0);
    }

    /** A path from a source rule. */
    public TaintPath rulePath(SignedRule rule, ElementList elements) {
        return new FlowNodeRef(new SourceRuleNode(rule), elements);
    }

    /** A path into the sink of rule at the port filter. */
    public TaintPath sinkPath(CheckedRule rule, ElementList elements, RuleSetFilter filter, ElementPath path) {
        // The same filter goes both into the sink rule node and into the ported path that wraps
        // it.
        return new PortedSinkNode(new SinkRuleNode(rule, filter), elements, filter);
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
     * Makes every profile final and gives the issues they hold: their count and an iterator that
     * IssueCalculator's workers share, whose next() gives null at its end.
     */
    public Pair<Integer, Iterator<TaintIssue>> computeRoots() {
        List<TaintIssue> roots = new ArrayList<>();
        for (TaintProfile profile : profiles.values()) {
            // Each profile is finalized and its listeners notified before its roots are read, so
            // getIssueRoots sees the final entries.
            profile.finalizeEntries();
            profile.notifyListeners();
            roots.addAll(profile.getIssueRoots());
        }
        // Set only after every profile has been finalized, so a reader that sees true finds no
        // profile still changing.
        rootsComputed = true;
        // Every root is copied into a concurrent queue. next() polls it, so each root reaches only
        // one worker, and hasNext can be true while a racing next() still returns null.
        Queue<TaintIssue> queue = new ConcurrentLinkedQueue<>(roots);
        // The count is taken from the list, so it is fixed when the iterator is created and does
        // not shrink as workers poll.
        return Pair.of(roots.size(), new Iterator<TaintIssue>() {
            public boolean hasNext() {
                return !queue.isEmpty();
            }

            public TaintIssue next() {
                return queue.poll();
            }
        });
    }

    /**
     * Forgets the names logged in an earlier run.
     */
    public void clearCaches() {
        // Only the logged names are cleared; profiles, globals and limits stay as they are.
        visitedNames.clear();
    }

    /**
     * Drops every profile, its cached data and the global taints.
     */
    public void clearAll() {
        // Each profile's cached data is evicted before the map is emptied, in the same way that
        // update evicts a replaced profile.
        for (TaintProfile profile : profiles.values()) {
            profile.evictFromCache();
        }
        profiles.clear();
        globals.clear();
        // The per-function limits lowered by restart are not touched here.
        globals = new TaintStore();
        rootsComputed = false;
    }
}
