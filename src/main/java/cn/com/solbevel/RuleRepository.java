/*
 * Collects loaded rules and category data for an analysis and answers which rules apply to a given
 * function. addRule routes each rule into one typed collection, and the context-aware ones go into
 * sortedRules together with their scope filter. Lookups by function go through computeRules, which
 * first asks lookupCachedRules, then scans sortedRules via collectRules and stores the id-ordered
 * result in one of three concurrent caches; adding a context-aware rule or reaching the scanned
 * phase empties them. Category setup runs in order: fill categoryList, templateCategoryIds and the
 * knowledge base, call initCategories, queue contexts with addPendingRule, then call
 * flushPendingRules to build rulesByFunction.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class RuleRepository implements RuleSetListener, Serializable {
    private static final long serialVersionUID = -7186751164855179001L;
    private List<RegexFilterRule> regexFilterRules;
    private List<MapDefinition> mapDefinitions;
    private List<ListDefinition> listDefinitions;
    private List<MethodSetRule> methodSetRules;
    private List<FieldRuleSet> fieldRuleSets;
    private List<TypeRule> typeRules;
    private List<ConfigRule> ruleDefinitions;
    /**
     * Maps each ContextAware rule to the ContextFilter that decides which functions it applies to;
     * this is the only collection the per-function scan in collectRules reads.
     */
    private SortedMap<LoadedRule, ContextFilter> sortedRules;
    private List<LanguageScopedRule> languageScopedRules;
    /**
     * addRule never puts into this map, so getRuleById and getRuleCount see only what other code
     * writes through this protected field.
     */
    protected Map<String, LoadedRule> rulesById;
    /**
     * Filters tried in insertion order by matchesAnyCondition; they play no part in the rule
     * caches.
     */
    private List<ContextFilter> conditions;
    /**
     * Untyped per-function results: every scoped rule whose filter matches the function, in id
     * order.
     */
    private ConcurrentMap<FunctionDescriptor, List<LoadedRule>> ruleCache;
    /**
     * Per function, a map from the requested rule class to the matching subset of that function's
     * rules.
     */
    private ConcurrentMap<FunctionDescriptor, ConcurrentMap<Class<? extends LoadedRule>, List<LoadedRule>>> typedRuleCache;
    /**
     * Function-only results, holding only MethodNode rules for each function.
     */
    private ConcurrentMap<FunctionDescriptor, List<LoadedRule>> functionRuleCache;
    /**
     * Holds only TypeIds rules, looked up by name through getRule.
     */
    private Map<String, TypeIds> rulesByName;
    /**
     * This and the lists that follow each receive rules of one interface from addRule's instanceof
     * chain, in the order they were added.
     */
    private List<TypeMatcherSignedRule> jxSignedRules;
    private List<WrappedPairSignedRule> kgSignedRules;
    private List<WrappedSignedRule> kfSignedRules;
    private List<PairResolverSignedRule> jwSignedRules;
    private List<MethodReferenceFinderSignedRule> jvSignedRules;
    private List<PairSignedRule> kcSignedRules;
    private List<OperationSignedRule> kbSignedRules;
    private List<PairResolverLocatorCheckedRule> jzCheckedRules;
    private List<MethodReferenceLocatorCheckedRule> jyCheckedRules;
    private List<CleanseFunctionPairSignedRule> khSignedRules;
    private List<SimpleBoundRule> amBoundRules;

    /**
     * Reachable only through getRawConfig, which returns this live map, so entries put there are
     * exactly what the typed getters below read.
     */
    private Map<String, Object> rawConfig = new HashMap();

    public Map<String, Object> getRawConfig() {
        return this.rawConfig;
    }

    /**
     * These getters cast raw config values unchecked. A missing key yields null. A value that is
     * not a List fails here with ClassCastException, while wrong element types fail later, where
     * the elements are read.
     */
    public List<String> getAndroidPrivilegePerms() {
        return (List) this.rawConfig.get("androidPrivilegePerms");
    }

    public List<String> getAndroidStandardReceiverActions() {
        return (List) this.rawConfig.get("androidStandardReceiverActions");
    }

    public List<String> getAndroidStandardActivityActions() {
        return (List) this.rawConfig.get("androidStandardActivityActions");
    }

    public List<String> getAndroidProtectedActions() {
        return (List) this.rawConfig.get("androidProtectedActions");
    }

    public Map<String, List<String>> getAndroidOptionalPermissionsMap() {
        return (Map) this.rawConfig.get("androidOptionalPermissionsMap");
    }

    public Map<String, List<String>> getAndroidMapOrSimple() {
        return (Map) this.rawConfig.get("androidMapOrSimple");
    }

    public List<String> getAndroidCallbacks() {
        return (List) this.rawConfig.get("androidCallbacks");
    }

    public Map<String, List<String>> getAndroidMapApf() {
        return (Map) this.rawConfig.get("androidMapApf");
    }

    public Map<String, List<Map<String, Object>>> getAndroidMapApfOrs() {
        return (Map) this.rawConfig.get("androidMapApfOrs");
    }

    public Map<String, List<String>> getAndroidMapOrOver() {
        return (Map) this.rawConfig.get("androidMapOrOver");
    }

    public List<String> getContentProviderWrite() {
        return (List) this.rawConfig.get("contentProviderWrite");
    }

    public List<String> getContentProviderRead() {
        return (List) this.rawConfig.get("contentProviderRead");
    }

    public List<List<String>> getContentUriWrite() {
        return (List) this.rawConfig.get("contentUriWrite");
    }

    public List<List<String>> getContentUriRead() {
        return (List) this.rawConfig.get("contentUriRead");
    }

    public List<String> getIntentSendingActivities() {
        // The stored key is intentsendingactivitys, spelled differently from the getter, and must
        // match the config key exactly.
        return (List) this.rawConfig.get("intentsendingactivitys");
    }

    public List<String> getIntentSendingServices() {
        return (List) this.rawConfig.get("intentsendingservices");
    }

    public List<String> getIntentSendingBroadcasts() {
        return (List) this.rawConfig.get("intentsendingbroadcasts");
    }

    public List<String> getIntentReceivingActions() {
        return (List) this.rawConfig.get("intentreceivingactions");
    }

    public List<String> getJsl() {
        return (List) this.rawConfig.get("jsl");
    }

    /**
     * Returns the TypeIds registered under that id by addRule, or null if there is none.
     */
    public TypeIds getRule(String name) {
        return this.rulesByName.get(name);
    }

    /**
     * The live map is returned; addRule clears the caches after changing it, which changes made
     * directly through this reference do not do.
     */
    public SortedMap<LoadedRule, ContextFilter> getSortedRules() {
        return this.sortedRules;
    }

    /**
     * This and the getters that follow hand out the live lists, so adding to them directly skips
     * addRule's type routing.
     */
    public List<TypeMatcherSignedRule> getJXSignedRules() {
        return this.jxSignedRules;
    }

    public List<WrappedPairSignedRule> getKgSignedRules() {
        return this.kgSignedRules;
    }

    public List<WrappedSignedRule> getKfSignedRules() {
        return this.kfSignedRules;
    }

    public List<PairResolverSignedRule> getJWSignedRules() {
        return this.jwSignedRules;
    }

    public List<MethodReferenceFinderSignedRule> getJVSignedRules() {
        return this.jvSignedRules;
    }

    public List<PairSignedRule> getKcSignedRules() {
        return this.kcSignedRules;
    }

    public List<OperationSignedRule> getKbSignedRules() {
        return this.kbSignedRules;
    }

    public List<CleanseFunctionPairSignedRule> getKhSignedRules() {
        return this.khSignedRules;
    }

    public List<PairResolverLocatorCheckedRule> getJZCheckedRules() {
        return this.jzCheckedRules;
    }

    public List<MethodReferenceLocatorCheckedRule> getJYCheckedRules() {
        return this.jyCheckedRules;
    }

    public List<SimpleBoundRule> getBoundRules() {
        return this.amBoundRules;
    }

    public Map<String, LoadedRule> getRulesById() {
        return this.rulesById;
    }

    /**
     * Keys are the category names taken from idToCategories and values the contexts queued for
     * rules in them; the map stays empty until flushPendingRules runs.
     */
    public Map<String, List<ContextFilter>> getRulesByFunction() {
        return this.rulesByFunction;
    }

    public void addCondition(ContextFilter condition) {
        this.conditions.add(condition);
    }

    /**
     * Appends in the collection's iteration order, which is the order matchesAnyCondition later
     * tries them.
     */
    public void addConditions(Collection<? extends ContextFilter> conditions) {
        this.conditions.addAll(conditions);
    }

    public List<RegexFilterRule> getRegexFilterRules() {
        return this.regexFilterRules;
    }

    public List<MapDefinition> getMapDefinitions() {
        return this.mapDefinitions;
    }

    public List<ListDefinition> getListDefinitions() {
        return this.listDefinitions;
    }

    public List<FieldRuleSet> getFieldRuleSets() {
        return this.fieldRuleSets;
    }

    public List<TypeRule> getTypeRules() {
        return this.typeRules;
    }

    public List<ConfigRule> getRuleDefinitions() {
        return this.ruleDefinitions;
    }

    public List<MethodSetRule> getRules() {
        return this.methodSetRules;
    }

    public List<LanguageScopedRule> getLanguageScopedRules() {
        return this.languageScopedRules;
    }

    /**
     * Every rule collection starts empty; the category fields are initialised at their
     * declarations further down instead.
     */
    public RuleRepository() {
        this.ruleDefinitions = new ArrayList();
        this.methodSetRules = new ArrayList();
        // Sorted by id, with identity as the tie-break, so scans and results follow a stable id
        // order.
        this.sortedRules = new TreeMap(new RuleNameComparator());
        this.mapDefinitions = new ArrayList();
        this.listDefinitions = new ArrayList();
        this.fieldRuleSets = new ArrayList();
        this.typeRules = new ArrayList();
        this.languageScopedRules = new ArrayList();
        this.regexFilterRules = new ArrayList();
        this.rulesById = new HashMap();
        this.conditions = new ArrayList();
        this.ruleCache = new ConcurrentHashMap();
        this.typedRuleCache = new ConcurrentHashMap();
        this.functionRuleCache = new ConcurrentHashMap();
        this.rulesByName = new HashMap();
        this.jxSignedRules = new ArrayList();
        this.kgSignedRules = new ArrayList();
        this.kfSignedRules = new ArrayList();
        this.jwSignedRules = new ArrayList();
        this.jvSignedRules = new ArrayList();
        this.kcSignedRules = new ArrayList();
        this.kbSignedRules = new ArrayList();
        this.jzCheckedRules = new ArrayList();
        this.jyCheckedRules = new ArrayList();
        this.khSignedRules = new ArrayList();
        this.amBoundRules = new ArrayList();
    }

    /**
     * Drops the untyped and typed entries for one function so its next lookup rebuilds them; the
     * functionRuleCache entry for it is left in place.
     */
    public void removeCache(FunctionDescriptor descriptor) {
        this.ruleCache.remove(descriptor);
        this.typedRuleCache.remove(descriptor);
    }

    /**
     * Empties all three caches; this is needed whenever sortedRules changes, since cached lists
     * are never checked against it again.
     */
    public void clearCache() {
        this.ruleCache.clear();
        this.typedRuleCache.clear();
        this.functionRuleCache.clear();
    }

    /**
     * Cached lookups are dropped once scanning finishes, so the next lookup rescans sortedRules.
     */
    @Override // cn.com.solbevel.RuleSetListener
    public void onPhase(ScanEvent phase) {
        if (phase == ScanEvent.ANALYSIS_SCANNED) {
            clearCache();
        }
    }

    /**
     * Counts only rulesById, not the typed collections or sortedRules that addRule fills.
     */
    public int getRuleCount() {
        return this.rulesById.size();
    }

    /**
     * Each rule lands in one collection only, the first branch that matches. So ContextAware takes
     * precedence over any other interface the rule implements. Only ContextAware rules feed the
     * caches, so only they clear them.
     */
    public void addRule(LoadedRule rule) {
        if (rule instanceof ContextAware) {
            ContextAware ruleContext = (ContextAware) rule;
            // The TreeMap uses RuleNameComparator, so two distinct rules with the same id are both
            // kept.
            this.sortedRules.put(ruleContext, ruleContext.getScope());
            clearCache();
        } else if (rule instanceof RegexFilterRule) {
            this.regexFilterRules.add((RegexFilterRule) rule);
        } else if (rule instanceof LanguageScopedRule) {
            this.languageScopedRules.add((LanguageScopedRule) rule);
        } else if (rule instanceof MapDefinition) {
            MapDefinition map = (MapDefinition) rule;
            this.mapDefinitions.add(map);
            // Its methods are rules of their own, which the analyses look up by function.
            map.getPutMethods().forEach(this::addRule);
            map.getGetMethods().forEach(this::addRule);
            map.getIterationMethods().forEach(this::addRule);
        } else if (rule instanceof ListDefinition) {
            ListDefinition list = (ListDefinition) rule;
            this.listDefinitions.add(list);
            // Same as for map rules: all five method groups go back through addRule, so a
            // ContextAware method lands in sortedRules and clears the caches.
            list.getInitMethods().forEach(this::addRule);
            list.getAddMethods().forEach(this::addRule);
            list.getGetMethods().forEach(this::addRule);
            list.getRemoveMethods().forEach(this::addRule);
            list.getReadMethods().forEach(this::addRule);
        } else if (rule instanceof FieldRuleSet) {
            this.fieldRuleSets.add((FieldRuleSet) rule);
        } else if (rule instanceof TypeRule) {
            this.typeRules.add((TypeRule) rule);
        } else if (rule instanceof MethodSetRule) {
            this.methodSetRules.add((MethodSetRule) rule);
        } else if (rule instanceof ConfigRule) {
            this.ruleDefinitions.add((ConfigRule) rule);
        } else if (rule instanceof TypeMatcherSignedRule) {
            this.jxSignedRules.add((TypeMatcherSignedRule) rule);
        } else if (rule instanceof WrappedPairSignedRule) {
            this.kgSignedRules.add((WrappedPairSignedRule) rule);
        } else if (rule instanceof WrappedSignedRule) {
            this.kfSignedRules.add((WrappedSignedRule) rule);
        } else if (rule instanceof PairResolverSignedRule) {
            this.jwSignedRules.add((PairResolverSignedRule) rule);
        } else if (rule instanceof MethodReferenceFinderSignedRule) {
            this.jvSignedRules.add((MethodReferenceFinderSignedRule) rule);
        } else if (rule instanceof PairSignedRule) {
            this.kcSignedRules.add((PairSignedRule) rule);
        } else if (rule instanceof OperationSignedRule) {
            this.kbSignedRules.add((OperationSignedRule) rule);
        } else if (rule instanceof CleanseFunctionPairSignedRule) {
            this.khSignedRules.add((CleanseFunctionPairSignedRule) rule);
        } else if (rule instanceof PairResolverLocatorCheckedRule) {
            this.jzCheckedRules.add((PairResolverLocatorCheckedRule) rule);
        } else if (rule instanceof MethodReferenceLocatorCheckedRule) {
            this.jyCheckedRules.add((MethodReferenceLocatorCheckedRule) rule);
        } else if (rule instanceof TypeIds) {
            TypeIds ptr = (TypeIds) rule;
            // Keyed by id, so a second TypeIds with the same id replaces the first.
            this.rulesByName.put(ptr.getId(), ptr);
        } else if (rule instanceof SimpleBoundRule) {
            this.amBoundRules.add((SimpleBoundRule) rule);
        } else if (!(rule instanceof ElementNode)) {
            LoggerHolder.getLogger().error("错误的规则类型:" + rule.getId());
        }
    }

    /**
     * Stops at the first matching condition; with no conditions registered the answer is false.
     */
    public boolean matchesAnyCondition(FunctionDescriptor function) {
        for (ContextFilter condition : this.conditions) {
            if (condition.matches(function)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getRulesOfType already filters by SemanticRule, so the instanceof test passes for every
     * element it returns; the result is a fresh mutable LinkedList, empty for a null function.
     */
    public List<SemanticRule> getActionRules(FunctionDescriptor function) {
        List<SemanticRule> result = new LinkedList<>();
        if (function == null) {
            return result;
        }
        for (LoadedRule rule : getRulesOfType(function, SemanticRule.class)) {
            if (rule instanceof SemanticRule) {
                result.add((SemanticRule) rule);
            }
        }
        return result;
    }

    /**
     * Same pattern as getActionRules, narrowed to MethodNodeBase, returning a new LinkedList each
     * time.
     */
    public List<MethodNodeBase> getMethodNodeBaseRules(FunctionDescriptor function) {
        List<MethodNodeBase> result = new LinkedList<>();
        if (function == null) {
            return result;
        }
        for (LoadedRule rule : getRulesOfType(function, MethodNodeBase.class)) {
            if (rule instanceof MethodNodeBase) {
                result.add((MethodNodeBase) rule);
            }
        }
        return result;
    }

    /**
     * Null when no rule has that id.
     */
    public LoadedRule getRuleById(String ruleId) {
        LoadedRule rule = this.rulesById.get(ruleId);
        return rule;
    }

    /**
     * With one target, that target's cached list is returned as is. With several, their rules are
     * merged in target order into a fresh list with duplicates removed. With no targets, the
     * result is an empty list.
     */
    public List<LoadedRule> findRules(FunctionCall call, Class<? extends LoadedRule> type) {
        // The call's possible targets come from the shared engine's work queue, and each is
        // reduced to its FunctionDescriptor.
        AnalysisEngine context = AnalysisEngine.getInstance();
        CallGraph callTargetsCache = context.getWorkQueue();
        List<ResolutionTarget> targets = callTargetsCache.resolveTargets(call);
        List<FunctionDescriptor> funcs = mapList(targets, target -> {
            return target.getMethod();
        });
        // The single-target case returns the cached list itself, so callers must not modify it or
        // they change the cache.
        if (funcs.size() == 1) {
            return getRulesOfType(funcs.get(0), type);
        }
        // LinkedHashSet drops a rule reached from two targets while keeping first-seen order;
        // targets A with [r1, r2] and B with [r2, r3] give [r1, r2, r3].
        Set<LoadedRule> rules = new LinkedHashSet<>();
        for (FunctionDescriptor function : funcs) {
            rules.addAll(getRulesOfType(function, type));
        }
        return new ArrayList<>(rules);
    }

    /**
     * Maps each element in order into a new ArrayList; empty input gives an empty list.
     */
    private <R, I> List<R> mapList(List<I> list, Function<I, R> function) {
        List<R> result = Lists.newArrayList();
        for (I item : list) {
            result.add(function.apply(item));
        }
        return result;
    }

    /**
     * Keeps only rules whose isBuiltIn() is true, in id order.
     */
    @NotNull
    @Marker2
    public List<LoadedRule> getActiveRules(FunctionDescriptor function) {
        // A null function gives an immutable empty list; otherwise the untyped list is filtered
        // into a new list, leaving the cached one untouched.
        if (function == null) {
            return Collections.emptyList();
        }
        List<LoadedRule> rules = getRulesForFunction(function);
        return (List) rules.stream().filter(rule -> {
            return rule.isBuiltIn();
        }).collect(Collectors.toList());
    }

    /**
     * Returns all scoped rules for the function that are instances of type, as the list held in
     * typedRuleCache.
     */
    @NotNull
    @Marker2
    public List<LoadedRule> getRulesOfType(FunctionDescriptor function, Class<? extends LoadedRule> type) {
        return computeRules(function, false, type);
    }

    /**
     * Same as getRulesOfType with no type filter; the returned list is the one stored in
     * ruleCache.
     */
    @NotNull
    @Marker2
    public List<LoadedRule> getRulesForFunction(FunctionDescriptor function) {
        return computeRules(function, false, null);
    }

    /**
     * Function-only mode: only MethodNode rules are considered, optionally narrowed by type, and
     * the untyped result lives in functionRuleCache.
     */
    public List<LoadedRule> getRulesForFunctionOfType(FunctionDescriptor function, Class<? extends LoadedRule> type) {
        return computeRules(function, true, type);
    }

    /**
     * Returns null only when nothing usable is cached. An empty list is a cached result meaning no
     * rule matches. A miss that can be built from a broader cached list is filtered from it and
     * stored, without a rescan of sortedRules.
     */
    private List<LoadedRule> lookupCachedRules(FunctionDescriptor function, boolean functionOnly, Class<? extends LoadedRule> type) {
        // Function-only branch; a typed request is served by filtering the untyped function-only
        // list, obtained by the recursive call below.
        if (functionOnly) {
            if (type != null) {
                // This recursion is the function-only untyped case, which may itself derive and
                // store an entry from the other two caches.
                List<LoadedRule> base = lookupCachedRules(function, true, null);
                return base == null ? null : filterByType(base, type);
            }
            if (this.functionRuleCache.containsKey(function)) {
                return this.functionRuleCache.get(function);
            }
            // Function-only results are the MethodNode rules. So a typed MethodNode entry, or one
            // filtered from the untyped list, is copied in as the function-only entry.
            List<LoadedRule> cached = lookupCachedRules(function, false, MethodNode.class);
            if (cached != null) {
                // Copied so the function-only entry is a separate list from the typed MethodNode
                // entry it came from.
                List<LoadedRule> filtered = new ArrayList<>(cached.size());
                filtered.addAll(cached);
                storeCachedRules(function, true, null, filtered);
                return filtered;
            }
            // With no untyped entry either, nothing can be derived and the caller has to scan
            // sortedRules.
            if (!this.ruleCache.containsKey(function)) {
                return null;
            }
            // Derived from the untyped list: [r1 (MethodNode), r2, r3 (MethodNode)] gives [r1,
            // r3], which is then stored as the function-only entry.
            List<LoadedRule> filtered2 = new ArrayList<>();
            for (LoadedRule rule : this.ruleCache.get(function)) {
                if (rule instanceof MethodNode) {
                    filtered2.add(rule);
                }
            }
            storeCachedRules(function, true, null, filtered2);
            return filtered2;
        }
        // Untyped request: only ruleCache can answer it, because typed entries are subsets and
        // cannot rebuild the full list.
        if (type == null) {
            if (this.ruleCache.containsKey(function)) {
                return this.ruleCache.get(function);
            }
            return null;
        }
        // Typed request: only an entry for exactly this class counts; entries stored for other
        // classes, even a superclass, are not reused.
        if (this.typedRuleCache.containsKey(function)) {
            Map<Class<? extends LoadedRule>, List<LoadedRule>> typeMap = this.typedRuleCache.get(function);
            if (typeMap.containsKey(type)) {
                return typeMap.get(type);
            }
        }
        // Otherwise the untyped list is filtered and stored; type SemanticRule over [a, b] where
        // only b is a SemanticRule stores and returns [b].
        if (this.ruleCache.containsKey(function)) {
            List<LoadedRule> filtered3 = filterByType(this.ruleCache.get(function), type);
            storeCachedRules(function, false, type, filtered3);
            return filtered3;
        }
        return null;
    }

    /**
     * Function-only entries are keyed by function alone. Typed entries go into a per-function map
     * that is created on first use.
     */
    private void storeCachedRules(FunctionDescriptor function, boolean functionOnly, Class<? extends LoadedRule> type, List<LoadedRule> rules) {
        // A function-only request with a type is not stored; lookupCachedRules rebuilds it by
        // filtering the function-only list instead.
        if (functionOnly) {
            if (type == null) {
                this.functionRuleCache.put(function, rules);
            }
        } else if (type == null) {
            this.ruleCache.put(function, rules);
        } else {
            // computeIfAbsent on the concurrent outer map creates the inner map atomically, so two
            // threads storing different types for one function keep both entries.
            this.typedRuleCache.computeIfAbsent(function, f -> {
                return new ConcurrentHashMap<>();
            }).put(type, rules);
        }
    }

    /**
     * Keeps instances of type or any of its subtypes, judged by runtime class. The copy is trimmed
     * because it is held in a cache.
     */
    private static List<LoadedRule> filterByType(List<LoadedRule> rules, Class<? extends LoadedRule> type) {
        // A null type returns the same list, not a copy.
        if (type == null) {
            return rules;
        }
        ArrayList<LoadedRule> filtered = new ArrayList<>();
        for (LoadedRule rule : rules) {
            // isAssignableFrom on the runtime class accepts subclasses and implementers, so type
            // LoadedRule keeps every rule.
            if (type.isAssignableFrom(rule.getClass())) {
                filtered.add(rule);
            }
        }
        filtered.trimToSize();
        return filtered;
    }

    /**
     * Only the given function is visited, and visited turns a repeat call for it into a no-op. A
     * cache hit is added whole. Otherwise every scoped rule that passes the MethodNode and type
     * filters is tested against the function.
     */
    private void collectRules(FunctionDescriptor function, Set<? super LoadedRule> results, VisitedSet<FunctionDescriptor> visited, boolean functionOnly, Class<? extends LoadedRule> type) {
        if (!visited.add(function)) {
            return;
        }
        List<LoadedRule> cached = lookupCachedRules(function, functionOnly, type);
        if (cached != null) {
            results.addAll(cached);
            return;
        }
        // Iterates sortedRules in id order, testing each rule that passes the filters against this
        // one function.
        for (Map.Entry<LoadedRule, ContextFilter> entry : this.sortedRules.entrySet()) {
            LoadedRule rule = entry.getKey();
            ContextFilter ruleScope = entry.getValue();
            Boolean cachedDecision = null;
            // In function-only mode only MethodNode rules qualify. A non-null type narrows further
            // by runtime class, subclasses included.
            if ((!functionOnly || (rule instanceof MethodNode)) && (type == null || type.isAssignableFrom(rule.getClass()))) {
                // cachedDecision starts null on every iteration, so matches is called once for
                // each qualifying rule.
                if (cachedDecision == null) {
                    cachedDecision = Boolean.valueOf(ruleScope.matches(function));
                }
                // Only a true match adds the rule; results in computeRules is a TreeSet with
                // RuleNameComparator, so id order is kept.
                if (cachedDecision.booleanValue()) {
                    results.add(rule);
                }
            }
        }
    }

    @NotNull
    @Marker2
    private List<LoadedRule> computeRules(FunctionDescriptor function, boolean functionOnly, Class<? extends LoadedRule> type) {
        // Any failure, checked or not, is rethrown unchanged through sneakyThrow, so callers see
        // the original exception type.
        try {
            // IntTypeSymbol descriptors, like null, get an immutable empty list, and nothing is
            // cached for them.
            if (function == null || (function instanceof IntTypeSymbol)) {
                return Collections.emptyList();
            }
            // A cache hit returns the stored list itself, so every caller of the same request
            // shares it.
            List<LoadedRule> cached = lookupCachedRules(function, functionOnly, type);
            if (cached != null) {
                return cached;
            }
            // The scan is timed under this profiler scope; try-with-resources closes the scope
            // even when the scan throws.
            try (ScopedTimer method = Profiler.startScope("RuleSet.getRulesForFunction")) {
                // This uses the same comparator as sortedRules, so results come out ordered by id
                // with repeats dropped.
                TreeSet<LoadedRule> treeSet = new TreeSet<>(new RuleNameComparator());
                // A fresh VisitedSet per call, so the visited guard only stops repeats within this
                // one scan.
                collectRules(function, treeSet, new VisitedSet<>(), functionOnly, type);
                List<LoadedRule> arrayList = new ArrayList<>(treeSet);
                // Stored before returning, so the same request is a cache hit next time until the
                // caches are cleared, except function-only typed requests, which storeCachedRules
                // skips.
                storeCachedRules(function, functionOnly, type, arrayList);
                return arrayList;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns; the RuntimeException return type only lets callers write throw
        // sneakyThrow(x) so the compiler treats that path as ended.
        throw (T) thrown;
    }

    /**
     * Looks up knowledgeBaseMap directly by name; a miss is logged as an error and null is
     * returned, so callers must check for null.
     */
    public BugInfo getKnowledgeBaseByName(String name) {
        BugInfo kb = this.knowledgeBaseMap.get(name);
        if (kb == null) {
            LoggerHolder.getLogger().error(name + ":对应的知识库描述不存在");
        }
        return kb;
    }

    /**
     * When several rule ids share the category, only the first id's knowledge base entry is
     * returned. A missing category or entry is logged and yields null.
     */
    public BugInfo getRuleForCategoryId(String categoryId) {
        List<String> ruleIdList = this.categoryToIds.get(categoryId);
        // An empty id list is treated the same as a missing category.
        if (ruleIdList == null || ruleIdList.size() == 0) {
            LoggerHolder.getLogger().error(categoryId + ":对应的分类id不存在");
            return null;
        }
        String ruleId = ruleIdList.get(0);
        BugInfo kb = this.knowledgeBaseMap.get(ruleId);
        if (kb == null) {
            LoggerHolder.getLogger().error(ruleId + ":对应的知识库描述不存在");
        }
        return kb;
    }

    /**
     * Filled by callers through getCategoryList before initCategories; after that call
     * getCategoryList returns null.
     */
    private List<RuleSetConfig> categoryList = new ArrayList();
    private Map<String, String> categoryIds = new HashMap();
    /**
     * Category ids enabled by the template; in verbose mode initCategories indexes only mapped ids
     * found here.
     */
    private List<String> templateCategoryIds = new ArrayList();
    /**
     * Knowledge base entries by id; initCategories indexes only ids present here, except those of
     * internal_rule.
     */
    private Map<String, BugInfo> knowledgeBaseMap = new HashMap();
    /**
     * Category name to the ids indexed for it by indexCategory; getRuleForCategoryId uses only the
     * first id.
     */
    private Map<String, List<String>> categoryToIds = new HashMap();
    /**
     * The reverse index, rule id to every category that lists it; flushPendingRules routes queued
     * contexts through it.
     */
    private Map<String, List<String>> idToCategories = new HashMap();
    /**
     * Queue of rule id and context pairs, kept in arrival order and replayed by flushPendingRules.
     */
    private List<Pair<String, ContextFilter>> pendingRules = new ArrayList();
    /**
     * Switches initCategories between indexing every template category and indexing only the
     * current listener's category.
     */
    private boolean verbose = false;
    private Map<String, List<ContextFilter>> rulesByFunction = new HashMap();
    private Map<String, RuleBindingMarker> ruleBindings = new HashMap();

    public List<String> getTemplateCategoryIds() {
        return this.templateCategoryIds;
    }

    public Map<String, BugInfo> getCategoryMap() {
        return this.knowledgeBaseMap;
    }

    public List<RuleSetConfig> getCategoryList() {
        return this.categoryList;
    }

    public void setCategoryIds(Map<String, String> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Map<String, List<String>> getCategoryIndex() {
        return this.categoryToIds;
    }

    public Map<String, List<String>> getCategoryRuleIndex() {
        return this.idToCategories;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    public void setVerbose(boolean flag) {
        this.verbose = flag;
    }

    /**
     * Replaces any earlier list for the category and appends the category to each id's reverse
     * list. The reverse lists are not deduplicated, so indexing a category twice repeats it.
     */
    private void indexCategory(String category, List<String> ruleList) {
        this.categoryToIds.put(category, ruleList);
        // More than one id means the category mixes checks from several standards; that is logged
        // at info level and still indexed.
        if (ruleList.size() > 1) {
            LoggerHolder.getLogger().info("存在多个标准混合检测的情况:" + ruleList.toString());
        }
        for (String ruleId : ruleList) {
            // The reverse list is created the first time an id is seen; indexing A with [x, y]
            // then B with [y] gives x to [A] and y to [A, B].
            List<String> categories = this.idToCategories.get(ruleId);
            if (categories == null) {
                categories = new ArrayList<>();
                this.idToCategories.put(ruleId, categories);
            }
            categories.add(category);
        }
    }

    /**
     * Held until flushPendingRules, because routing by category needs idToCategories, which
     * initCategories fills.
     */
    public void addPendingRule(String ruleId, ContextFilter ruleContext) {
        this.pendingRules.add(Pair.of(ruleId, ruleContext));
    }

    /**
     * Adds each queued context under every category of its rule id; ids with no category are
     * dropped. The queue is then set to null, so this method and addPendingRule work only before
     * the first flush.
     */
    public void flushPendingRules() {
        for (Pair<String, ContextFilter> entry : this.pendingRules) {
            String ruleId = entry.getLeft();
            ContextFilter ruleContext = entry.getRight();
            // A rule id in several categories puts the same context into each category's list; an
            // id under [A, B] is added under both A and B.
            List<String> categoryIds = this.idToCategories.get(ruleId);
            if (categoryIds != null) {
                for (String categoryId : categoryIds) {
                    List<ContextFilter> contextList = this.rulesByFunction.get(categoryId);
                    if (contextList == null) {
                        contextList = new ArrayList<>();
                        this.rulesByFunction.put(categoryId, contextList);
                    }
                    contextList.add(ruleContext);
                }
            }
        }
        this.pendingRules = null;
    }

    /**
     * Builds the category indexes from categoryList and then sets it to null, so this runs once. A
     * set that yields no id is not indexed.
     */
    public void initCategories() {
        // Must run after categoryList, templateCategoryIds and the knowledge base are filled, and
        // before flushPendingRules, which reads the idToCategories built here.
        List<RuleSetConfig> categorySets = getCategoryList();
        Map<String, BugInfo> categoryMap = getCategoryMap();
        // Registered so that this id passes the knowledge base containsKey checks below.
        categoryMap.put("02000000060000", new BugInfo("02000000060000"));
        List<String> templateIds = getTemplateCategoryIds();
        if (isVerbose()) {
            LoggerHolder.getLogger().info("模板中的分类ids:" + templateIds.toString());
        }
        for (RuleSetConfig setConfig : categorySets) {
            String name = setConfig.getName();
            Map<IssueCategory, String> maps = setConfig.getMaps();
            List<String> tempList = null;
            // internal_rule takes all of its mapped ids, without checking them against the
            // template or the knowledge base. An empty map leaves it unindexed.
            if ("internal_rule".equals(name)) {
                if (maps.size() > 0) {
                    tempList = new ArrayList(maps.values());
                }
            } else if (isVerbose()) {
                // Verbose: each IssueCategory's mapped id is kept if the template lists it and the
                // knowledge base has it, in IssueCategory declaration order.
                for (IssueCategory category : IssueCategory.values()) {
                    String categoryId = maps.get(category);
                    if (categoryId != null && templateIds.contains(categoryId) && categoryMap.containsKey(categoryId)) {
                        if (tempList == null) {
                            tempList = new ArrayList<>(1);
                        }
                        tempList.add(categoryId);
                    }
                }
            } else {
                // Otherwise only the id mapped for the current context's listener category counts,
                // and the template list is not consulted.
                IssueCategory category2 = SkyContextHolder.getSkyContext().getListener();
                String categoryId2 = maps.get(category2);
                if (categoryId2 != null && categoryMap.containsKey(categoryId2)) {
                    if (tempList == null) {
                        tempList = new ArrayList<>(1);
                    }
                    tempList.add(categoryId2);
                }
            }
            if (tempList != null) {
                indexCategory(name, tempList);
            }
        }
        // Template ids that still have no category, and that carry this prefix, get a category of
        // their own named custom_ plus the id.
        if (isVerbose()) {
            // Copied first so removing already indexed ids leaves templateCategoryIds unchanged;
            // template [a, 03000020x] with a already indexed leaves [03000020x], indexed as
            // custom_03000020x.
            List<String> uniqueIds = new ArrayList<>(templateIds);
            uniqueIds.removeAll(this.idToCategories.keySet());
            for (String ruleId : uniqueIds) {
                if (ruleId.startsWith("03000020")) {
                    List<String> categories = new ArrayList<>(1);
                    categories.add(ruleId);
                    indexCategory("custom_" + ruleId, categories);
                }
            }
        }
        // After this, getCategoryList returns null, so category sets must all be added before this
        // call.
        this.categoryList = null;
    }

    /**
     * Returns the live map, which setRuleBindings replaces wholesale rather than merging into.
     */
    public Map<String, RuleBindingMarker> getRuleBindings() {
        return this.ruleBindings;
    }

    public void setRuleBindings(Map<String, RuleBindingMarker> ruleBindings) {
        this.ruleBindings = ruleBindings;
    }
}
