/*
 * Gathers, for one method, every rule that can affect its calls, and turns the rules into located
 * edges for each invocation. The constructor sorts the repository's active rules for the method
 * into sinks-and-sources summaries, parameter rules, alias rules, return rules and throw rules,
 * and keeps the accessor of a map-method rule as a guard. It also precomputes edges from four
 * families of signed rules. Each compute method resolves its own rules against a specific
 * invocation through collectPlaces and then appends the matching precomputed list. collectPlaces
 * maps an argument description to receiver places over the call's parameters and, when requested,
 * its return value.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import cn.com.solbevel.util.CompareUtils;

/**
 * The part of the rule set that applies to a single method.
 */
final class FlowRuleSet extends FlowResult {
    /**
     * Ordering by rule id makes each list's order independent of the order the repository returns
     * rules in.
     */
    private static final Comparator<LoadedRule> BY_SIGNATURE =
            (r1, r2) -> r1.getId().compareTo(r2.getId());

    private final FunctionDescriptor method;

    // rules relevant to the method, collected once in the constructor
    private final List<RuleSet> summaries;
    private final List<OutsOnlyNode> paramRules;
    private final List<PinHolder> aliasRules;
    private final List<InsNode> returnRules;
    private final List<OutsNode> throwRules;
    /**
     * Places from Kb signed rules, each with a source group node; appended to every result of
     * computeSinks.
     */
    private final List<Pair<ReceiverRef, TaintNode>> sourceEdges;
    /**
     * Places from checked rules with their evaluated filters; appended to every result of
     * computeSources.
     */
    private final List<Pair<ReceiverRef, TaintNode>> staticSourceEdges;
    /**
     * Pairs stored as (from, to), with the wrapped rule's order already swapped.
     */
    private final List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> pairEdges;
    private final List<Pair<ReceiverRef, WeightedEdge>> transferEdges;
    /**
     * Accessor of the last MapMethod seen, or null; a non-null value makes isTruncated return
     * true.
     */
    private final FieldAccess guard;

    public FlowRuleSet(FunctionDescriptor method) {
        this.method = method;

        method.hasSecondaryMeta();

        final int FLAGS = 1;
        RuleRepository rules = RuleLoader.getRuleRepository();
        List<RuleSet> summaries = new ArrayList<>();
        List<OutsOnlyNode> paramRules = new ArrayList<>();
        List<PinHolder> aliasRules = new ArrayList<>();
        List<InsNode> returnRules = new ArrayList<>();
        List<OutsNode> throwRules = new ArrayList<>();
        Map<PairKey, FluentList<PinNode>> map1 = new HashMap<>();
        Map<PairKey, FluentList<PinHolder>> map2 = new HashMap<>();
        MapMethod mapMethod = null;

        if (FLAGS != 0) {
            // Each rule goes into the first category whose test it passes, and rules matching no
            // test are dropped. PinNode is tested before PinHolder, and PinNodes later end up in
            // the PinHolder list, so they go to map1 rather than map2.
            for (LoadedRule instr : rules.getActiveRules(method)) {
                if (instr instanceof SinkSourceNode || instr instanceof SinkSourceBaseNode) {
                    summaries.add((RuleSet) instr);
                    continue;
                }
                if (instr instanceof OutsOnlyNode) {
                    paramRules.add((OutsOnlyNode) instr);
                    continue;
                }
                if (instr instanceof PinNode) {
                    PinNode pinNode = (PinNode) CompareUtils.checked(instr);
                    // The first PinNode for a (extra pin, out pin) pair stores a one-element list.
                    // Later ones for the same pair are combined with it by FluentList::concat
                    // instead of adding a new entry.
                    map1.merge(new PairKey(pinNode.getExtraPin(), pinNode.getOutPin()),
                            new FluentArrayList<>(new PinNode[]{pinNode}), FluentList::concat);
                    continue;
                }
                if (instr instanceof PinHolder) {
                    PinHolder ph = (PinHolder) CompareUtils.checked(instr);
                    map2.merge(new PairKey(ph.getInPin(), ph.getOutPin()),
                            new FluentArrayList<>(new PinHolder[]{ph}), FluentList::concat);
                    continue;
                }
                if (instr instanceof InsNode) {
                    returnRules.add((InsNode) instr);
                    continue;
                }
                if (instr instanceof OutsNode) {
                    throwRules.add((OutsNode) instr);
                    continue;
                }
                if (instr instanceof MapMethod) {
                    // When several MapMethod rules are present, only the last one is kept.
                    mapMethod = (MapMethod) instr;
                    continue;
                }
            }
            if (mapMethod != null) {
                // Drops the alias group for the map method's own source-to-result pair.
                map2.remove(new PairKey(mapMethod.getSourceArg(), mapMethod.getResultArg()));
            }
            // A pair that has PinNodes loses its PinHolder group. For example, if both kinds are
            // keyed (p0, return), only the PinNodes remain.
            map1.keySet().forEach(e -> map2.remove(e));
            map2.values().forEach(e -> aliasRules.addAll(e));
            map1.values().forEach(e -> aliasRules.addAll(e));

            // Sorting happens after collection, so the HashMap iteration order that filled
            // aliasRules does not show in the result.
            Collections.sort(summaries, BY_SIGNATURE);
            Collections.sort(paramRules, BY_SIGNATURE);
            Collections.sort(aliasRules, BY_SIGNATURE);
            Collections.sort(returnRules, BY_SIGNATURE);
            Collections.sort(throwRules, BY_SIGNATURE);
        }
        // Empty lists are swapped for the shared immutable empty list.
        this.summaries = summaries.isEmpty() ? Collections.emptyList() : summaries;
        this.paramRules = paramRules .isEmpty() ? Collections.emptyList() : paramRules;
        this.aliasRules = aliasRules .isEmpty() ? Collections.emptyList() : aliasRules;
        this.returnRules = returnRules .isEmpty() ? Collections.emptyList() : returnRules;
        this.throwRules  = throwRules  .isEmpty() ? Collections.emptyList() : throwRules;
        guard = mapMethod == null ? null : mapMethod.getAccessor();

        List<Pair<ReceiverRef, TaintNode>> sourceEdges = new ArrayList<>();
        List<Pair<ReceiverRef, TaintNode>> staticSourceEdges = new ArrayList<>();
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> pairEdges = new ArrayList<>();
        List<Pair<ReceiverRef, WeightedEdge>> transferEdges = new ArrayList<>();

        if (FLAGS != 0) {
            // Each signed rule is handled on its own. A null value is skipped. Any Throwable from
            // one rule is dropped so the others still load, except that an OutOfMemoryError is
            // first passed to the engine's handler.
            for (OperationSignedRule rule2 : rules.getKbSignedRules()) {
                try {
                    OperationRule value = rule2.getValue();
                    if (value == null) {
                        continue;
                    }
                    for (ReceiverRef place : value.methodSignature(method)) {
                        sourceEdges.add(Pair.of(place, new cn.com.solbevel.SourceGroupNode(rule2)));
                    }
                } catch (OutOfMemoryError ex) {
                    AnalysisEngine.getInstance().handleOutOfMemory(ex);
                } catch (Throwable ex) {}
            }
            for (MethodReferenceLocatorCheckedRule rule2 : rules.getJYCheckedRules()) {
                try {
                    MethodReferenceLocator locator = rule2.getValue();
                    if (locator == null) {
                        continue;
                    }
                    for (ReceiverRef place : locator.methodSignature(method)) {
                        RuleSetFilter rsf = null;
                        // The filter is evaluated once per place without an invocation, so only
                        // invocation-independent checks can settle here.
                        Check filter = rule2.getExtra();
                        if (filter != null) {
                            rsf = ResultFilters.evaluate(filter, null, true);
                        }
                        staticSourceEdges.add(Pair.of(place, new SinkRuleNode(rule2, rsf)));
                    }
                } catch (OutOfMemoryError ex) {
                    AnalysisEngine.getInstance().handleOutOfMemory(ex);
                } catch (Throwable ex) {}
            }
            for (WrappedSignedRule rule2 : rules.getKfSignedRules()) {
                try {
                    WrappedRule node = rule2.getValue();
                    if (node == null) {
                        continue;
                    }
                    for (NullSafePair merge : node.methodSignature(method)) {
                        // The pair is raw, so both members are cast to ReceiverRef.
                        ReceiverRef l = (ReceiverRef) merge.first;
                        ReceiverRef r = (ReceiverRef) merge.second;
                        // A WrappedRule gives (target, source); the solver reads a pair as (from, to).
                        pairEdges.add(Pair.of(new NullSafePair<>(r, l), new SourceFactWrapper(rule2)));
                    }
                } catch (OutOfMemoryError ex) {
                    AnalysisEngine.getInstance().handleOutOfMemory(ex);
                } catch (Throwable ex) {}
            }
            for (MethodReferenceFinderSignedRule rule2 : rules.getJVSignedRules()) {
                try {
                    MethodReferenceFinder value = rule2.getValue();
                    if (value == null) {
                        continue;
                    }
                    for (ReceiverRef place : value.methodSignature(method)) {
                        transferEdges.add(Pair.of(place, new SourceFactWrapper(rule2)));
                    }
                } catch (OutOfMemoryError ex) {
                    AnalysisEngine.getInstance().handleOutOfMemory(ex);
                } catch (Throwable ex2) {}
            }
        }
        this.sourceEdges = sourceEdges.isEmpty() ? Collections.emptyList() : sourceEdges;
        this.staticSourceEdges = staticSourceEdges.isEmpty() ? Collections.emptyList() : staticSourceEdges;
        this.pairEdges = pairEdges.isEmpty() ? Collections.emptyList() : pairEdges;
        this.transferEdges = transferEdges.isEmpty() ? Collections.emptyList() : transferEdges;
    }


    /**
     * Computes the edges for the entries of every rule set whose master check does not rule out the invocation,
     * followed by the precomputed checked-rule edges.
     *
     * @param invocation Invocation the edges are computed for.
     * @return A collection of edges for this invocation.
     */
    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSources(FunctionCall invocation) {
        // Starts with the entries of each summary that is not ruled out for this invocation, then
        // appends the precomputed static source edges.
        List<Pair<ReceiverRef, TaintNode>> acc = new ArrayList<>();
        for (RuleSet instr : summaries) {
            Check filter = null;
            for (RuleEntry entry : instr.getEntries()) {
                // If a rule set has several master entries, the last one supplies the filter.
                if (entry.isMaster()) {
                    filter = entry.getCheck();
                }
            }
            RuleSetFilter rsf = null;
            if (filter != null) {
                rsf = ResultFilters.evaluate(filter, invocation, false);
            }
            // A rule set is skipped only when its filter evaluates to the constant false. A
            // missing filter, a filter that is not constant, or the constant true all keep it.
            boolean include = rsf == null || !rsf.isConstant() || rsf.getConstantValue();
            if (!include) {
                continue;
            }
            for (RuleEntry entry : instr.getEntries()) {
                // One SinkNode per entry is shared by all places that entry resolves to.
                SinkNode node = new SinkNode(entry);
                {
                    Argument instruction = entry.getInstruction();
                    boolean expand = false;
                    List<ReceiverRef> list = resolvePlaces(instruction, invocation, expand);
                    for (ReceiverRef place : list) {
                        assert place.kind != ReceiverKind.RETURN : "Can't put a sink there (" + place + ")";
                        acc.add(Pair.of(place, node));
                    }
                }
            }
        }
        acc.addAll(staticSourceEdges);
        return acc;
    }

    /**
     * Computes the edges for the parameter rules and for the groups of every rule set whose master check does not
     * rule out the invocation, followed by the precomputed rule edges.
     *
     * @param invocation Invocation the edges are computed for.
     * @return A collection of edges for this invocation.
     */
    @Override
    public List<Pair<ReceiverRef, TaintNode>> computeSinks(FunctionCall invocation) {
        // Parameter rules come first, then the groups of the included summaries, then the
        // precomputed Kb source edges.
        List<Pair<ReceiverRef, TaintNode>> acc = new ArrayList<>();
        for (OutsOnlyNode instr : paramRules) {
            SourceGroupNode node = new SourceGroupNode(instr);
            {
                Argument pn = instr.getOutPin();
                boolean expand = false;
                List<ReceiverRef> list = resolvePlaces(pn, invocation, expand);
                for (ReceiverRef place : list) {
                    acc.add(Pair.of(place, node));
                }
            }
        }
        // Uses the same master-filter test as computeSources to drop rule sets that cannot apply.
        for (RuleSet instr : summaries) {
            Check filter = null;
            for (RuleEntry entry : instr.getEntries()) {
                if (entry.isMaster()) {
                    filter = entry.getCheck();
                }
            }
            RuleSetFilter rsf = null;
            if (filter != null) {
                rsf = ResultFilters.evaluate(filter, invocation, false);
            }
            boolean include = rsf == null || !rsf.isConstant() || rsf.getConstantValue();
            if (!include) {
                continue;
            }
            for (SourcePointRule group : instr.getGroups()) {
                // One SourceGroupNode per group is shared by all places its outcome resolves to.
                SourceGroupNode node = new SourceGroupNode(group);
                {
                    Argument pn = group.getOutcome();
                    boolean expand = false;
                    List<ReceiverRef> list = resolvePlaces(pn, invocation, expand);
                    for (ReceiverRef place : list) {
                        acc.add(Pair.of(place, node));
                    }
                }
            }
        }
        for (Pair<ReceiverRef, TaintNode> tuple : sourceEdges) {}
        acc.addAll(sourceEdges);
        return acc;
    }

    /**
     * Computes the pairs of places linked by the alias rules, followed by the precomputed pair edges.
     *
     * @param invocation Invocation the edges are computed for.
     * @return A collection of edges for this invocation.
     */
    @Override
    public List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> computePassthroughs(FunctionCall invocation) {
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> acc = new ArrayList<>();
        // Every in place is paired with every out place; for example, 2 in places and 3 out places
        // give 6 pairs sharing one FieldTransition.
        for (PinHolder instr : aliasRules) {
            FieldTransition edge = new FieldTransition(instr);
            List<ReceiverRef> list1 =
                    resolvePlaces(instr.getInPin(), invocation, true);
            List<ReceiverRef> list2 =
                    resolvePlaces(instr.getOutPin(), invocation, true);
            for (ReceiverRef place : list1) {
                assert place.kind != ReceiverKind.RETURN : "No can do (" + place + ")";
                for (ReceiverRef place1 : list2) {
                    acc.add(Pair.of(new NullSafePair<>(place, place1), edge));
                }
            }
        }
        acc.addAll(pairEdges);
        return acc;
    }

    /**
     * Computes the edges for the throw rules, followed by the precomputed transfer edges.
     *
     * @param invocation Invocation the edges are computed for.
     * @return A collection of edges for this invocation.
     */
    @Override
    public List<Pair<ReceiverRef, WeightedEdge>> computeTaints(FunctionCall invocation) {
        List<Pair<ReceiverRef, WeightedEdge>> edges = new ArrayList<>();
        // Each throw rule yields one MethodTransition, shared by every place its outputs resolve
        // to.
        for (OutsNode instr : throwRules) {
            MethodTransition edge = new MethodTransition(instr);
            List<ReceiverRef> list =
                    resolvePlaces(instr.getOuts(), invocation, false);
            for (ReceiverRef place : list) {
                edges.add(Pair.of(place, edge));
            }
        }
        edges.addAll(transferEdges);
        return edges;
    }

    /**
     * Resolves an argument for an invocation of this rule set's method.
     * see #resolvePlacesFor
     */
    List<ReceiverRef> resolvePlaces(Argument instr, FunctionCall node, boolean allowArray) {
        // Fixes the called method to the one this rule set was built for.
        return resolvePlacesFor(instr, node, this.method, allowArray);
    }

    /**
     * Resolves an argument to the places it denotes for the given invocation of the given method.
     *
     * @param pn   Argument.
     * @param node Invocation in a calling method.
     * @param beingCalled Method being called.
     * @return List of ReceiverRef's relevant for the argument and the invocation.
     */
    static List<ReceiverRef> resolvePlacesFor(Argument pn,
                                              FunctionCall node,
                                              FunctionDescriptor beingCalled,
                                              boolean allowArray) {
        // The language of the calling module decides how name segments become element paths.
        List<? extends ProgramNode> args = node.getArguments();
        Language2 ne = node.getEnclosingModule().getLanguage();
        return collectPlaces(pn, args, beingCalled, ne, allowArray);
    }

    // one place per matching parameter (or per segment of it), plus the return value when the argument covers it
    static List<ReceiverRef> collectPlaces(Argument pn,
                                           List<? extends ProgramNode> args,
                                           FunctionDescriptor beingCalled,
                                           Language2 ne,
                                           boolean allowArray) {
        // Returns one place per matching parameter, or one per segment of it, plus return-value
        // places when the argument has a rest part.
        TypeRef[] types = beingCalled.getParamTypes();
        List<ReceiverRef> acc = new ArrayList<>();
        // This flag turns on once a spread argument is seen, and stays on for the rest of the
        // loop.
        boolean unpackVarargs = false;
        // The bound is recomputed on each pass. For example, a single spread argument and 3
        // parameter types raise it from 1 to 3, so indexes 0 to 2 are visited.
        for (int idx = 0; idx < Math.max(args.size(), unpackVarargs ? types.length /*includes varargs*/ : 0); idx++) {
            if (idx < args.size()
                    && args.get(idx).getSerializableAttribute(FunctionCall.listSpreadOption) != null) {
                unpackVarargs = true;
            }
            if (!pn.matches(beingCalled, idx)) {
                continue;
            }
            List<NameSegments> segments = pn.getSegments(beingCalled, idx);
            ReceiverKind argPos = ReceiverKind.ofParameterChecked(beingCalled, idx, false);
            TypeRef parameterType;
            // The parameter type is taken from the declared type at this index when there is one.
            if (idx < types.length) {
                parameterType = types[idx];
            } else {
                // Past the declared types, a variadic method reuses its last parameter type.
                if (beingCalled.isVariadic() && types.length > 0) {
                    parameterType = types[types.length - 1];
                } else {
                    // Otherwise the type comes from the argument node, clamped to the last
                    // argument; that node must be a ResolvedType or a VariableDeclaration for the
                    // cast to hold.
                    ProgramNode argument = args.get(Math.min(idx, args.size() - 1));
                    parameterType = argument instanceof ResolvedType
                            ? ((ResolvedType) argument).getResolvedType() : ((VariableDeclaration) argument).getType();
                }
            }
            // Base path from the parameter type, with allowArray passed through.
            ElementPath tail = FunctionTaintAnalyzer.taintOfTypeFlag(parameterType, allowArray);
            // Without segments, the whole parameter gets a single place.
            if (segments == null || segments.isEmpty()) {
                acc.add(new ReceiverRef(argPos, tail));
            } else {
                for (NameSegments segment : segments) {
                    // Each segment's path is appended after the type-derived base path.
                    ElementPath oldValue = tail.append(segment.toPath(ne));
                    acc.add(new ReceiverRef(argPos, oldValue));
                }
            }
        }
        if (pn.hasRest()) {
            List<NameSegments> segments = pn.getRestSegments();
            TypeRef type = beingCalled.getMethodType();
            // Return places start from the path of the method's return type.
            ElementPath path = FunctionTaintAnalyzer.taintOfTypeFlag(type, allowArray);
            if (segments == null || segments.isEmpty()) {
                acc.add(new ReceiverRef(ReceiverKind.RETURN, path));
                return acc;
            } else {
                for (NameSegments segment : segments) {
                    ElementPath p = segment.toPath(ne);
                    // An empty base path (tested by reference) is not concatenated, so the segment
                    // path is used as it is.
                    if (path != ElementPath.EMPTY) {
                        p = ElementPath.concat(path, p);
                    }
                    acc.add(new ReceiverRef(ReceiverKind.RETURN, p));
                }
            }
        }
        return acc;
    }

    @Override
    public List<LocatedNode> computeEntryPoints(FunDecl fun) {
        List<LocatedNode> acc = new ArrayList<>();
        // Each return rule is resolved against the function's nested declarations, in place of
        // call arguments, and the function's own metadata. Each resulting place becomes one
        // EntryNode.
        for (InsNode instr : returnRules) {
            Argument node = instr.getInPin();
            Language2 language = fun.getEnclosingModule().getLanguage();
            boolean allowArray = false;
            List<ReceiverRef> places = collectPlaces(node, fun.getNestedDecls(), fun.resolveFunMeta(), language, allowArray);
            for (ReceiverRef sink : places) {
                acc.add(new EntryNode(sink, instr));
            }
        }
        return acc;
    }

    @Override
    public boolean isTruncated() {
        // True exactly when the constructor found a MapMethod rule.
        if (guard != null) {
            return true;
        }
        return false;
    }

    @Override
    public FieldAccess getStatus() {
        return guard;
    }

}
