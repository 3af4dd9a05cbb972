/*
 * Computes, on demand, the PathChainNode sources that can reach a reference node, and keeps one
 * Fact collection per NodeRef. solve finds the reference's definition through sourcesOfRef and
 * sourcesOfNode. Those recurse into sourcesOf for expressions and back into solve for earlier
 * definitions, and solve merges the new facts into the previous result with meet. An in-progress
 * set detects cycles between references; with retry enabled, the outermost call re-solves until a
 * shared change counter stops moving. Subclasses supply binary and call sources and may supply the
 * root used as the fallback answer; static helpers build and compare ElementPaths.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;
import lombok.SneakyThrows;
import org.jetbrains.annotations.Nullable;

public abstract class DataFlowSolver {
	public final SummaryStore graph;
	/**
	 * Fallback answer for unmatched or abandoned cases: a one-element list with the root from
	 * createRoot, or an empty list when it returns null.
	 */
	protected final List<PathChainNode> entryList;
	protected final FunDecl context;
	/**
	 * 已经分析过的引用块集合
	 */
	private final Set<NodeRef> visited = new HashSet<>();
	/**
	 * Last merged facts per reference; each later solve of that reference merges into and compares
	 * against them.
	 */
	private final Map<NodeRef, Collection<Fact>> states = new HashMap<>();
	/**
	 * Counts changes to any reference's facts; the outermost solve compares it before and after a
	 * pass to tell whether a cycle has settled.
	 */
	private final ThreadLocal<Integer> counter = new CounterThreadLocal(this);
	/**
	 * References whose solve is on the current call stack; reaching one of them again means a
	 * cycle.
	 */
	private final Set<NodeRef> inProgress = new HashSet<>();
	/**
	 * Cycle members with provisional facts; solve returns their last facts instead of recursing
	 * into them.
	 */
	private final Set<NodeRef> retry = new HashSet<>();
	/**
	 * Read during construction, so a subclass override of isPrecise runs before that subclass's
	 * own fields are set.
	 */
	private final boolean retryEnabled = isPrecise();

	/**
	 * One shared instance thrown to reject a node; its stack trace is the one captured when it was
	 * created.
	 */
	public final static ConflictException CONFLICT = new ConflictException();

	/**
	 * Dense ids for distinct paths, handed out by idOf in first-seen order.
	 */
	private final Map<ElementPath, Integer> ids = new HashMap<>();

	private int nextId = 0;

	public DataFlowSolver(SummaryStore flowGraph, FunDecl f) {
		graph = flowGraph;
		context = f;

		RootNode root = createRoot();
		// Neither list can grow, so a caller that wants to add to a returned entryList has to copy
		// it first.
		entryList = root == null ? Collections.emptyList() : Arrays.asList(root);
	}

	protected ExpressionValueAnalyzer getAnalyzer() {
		return context.getDefaultAnalyzer();
	}

	protected RootNode createRoot() {
		return null;
	}
	
	public List<PathChainNode> sourcesFor(ResolvedType operation) {
		return sourcesOf(operation);
	}
	
	/**
	 * Dispatches on the runtime type; an unmatched type, including null, falls back to entryList.
	 */
	protected List<PathChainNode> sourcesOf(ResolvedType operation) {
		if (operation instanceof Expression) {
			return sourcesOfArgument((Expression) operation);
		} else if (operation instanceof UnaryNode) {
			return sourcesOfBinary((UnaryNode) operation);
		} else if (operation instanceof FunctionCall) {
			return sourcesOfCall((FunctionCall) operation);
		} else if (operation instanceof LiteralExpression) {
			return sourcesOfSymbol((LiteralExpression) operation);
		} else if (operation instanceof NestedNode) {
			return sourcesOfNested((NestedNode) operation);
		} else {
			return entryList;
		}
	}

	protected List<PathChainNode> sourcesOfSymbol(LiteralExpression operation) {
		return entryList;
	}

	protected List<PathChainNode> sourcesOfNested(NestedNode result) {
		return entryList;
	}

	/**
	 * Checks three cases in order. An expression with a recorded PathRead has its value solved and
	 * narrowed by the read's first path. An expression that is the target of its parent assignment
	 * takes the assigned value's sources. Anything else gets entryList.
	 */
	protected List<PathChainNode> sourcesOfArgument(Expression operation) {
		PathRead env = graph.callSummaries.get(operation);
		if (env != null) {
			return sourcesOfPath(env, toAccessPath(env.getFirstPath()));
		} else if (operation.getParent() instanceof Assignment && ((Assignment) operation.getParent()).getTarget() == operation) {
			return sourcesOf(((Assignment) operation.getParent()).getValue());
		} else {
			return entryList;
		}
	}

	protected List<PathChainNode> sourcesOfPath(PathRead env, ElementPath path) {
		// An empty path means the solved value itself; any other path is extracted from each
		// solved node.
		if (path.equals(ElementPath.EMPTY)) {
			return solve(env.getValue());
		} else {
			List<PathChainNode> base = solve(env.getValue());
			return new ExtractNodeFactory(this, path).transformAll(base);
		}
	}

	protected abstract List<PathChainNode> sourcesOfBinary(UnaryNode result);

	protected abstract List<PathChainNode> sourcesOfCall(FunctionCall result);

	protected boolean isPrecise() {
		return true;
	}

	/**
	 * Runs inside the lock before every visit, including cached revisits and cycle hits.
	 */
	protected void beforeVisit(NodeRef target) {
	}
	/**
	 * 求出引用节点的Node集合
	 * @param var 引用节点
	 * @return
	 */
	public final List<PathChainNode> solve(NodeRef var) {
		
		
		// During a forced end, solve returns entryList at once, even before the null check.
		if(ReloadingConfigHolder.isAnalysisEndForce()) {
			LoggerHolder.getLogger().error("方法分析超时,数据流分析内部跳过");
			return entryList;
		}
		
		
		if (var == null)
			throw new NullPointerException();

		// All solver state is guarded by the function's monitor, so solves that share a context
		// don't interleave.
		synchronized (context) {
			beforeVisit(var);
			Collection<Fact> last = states.get(var);
			int oldCount = -1;
			// Only the outermost call, the one that finds the in-progress set empty, snapshots the
			// counter and clears retry; nested calls keep oldCount at -1.
			if (inProgress.isEmpty() && retryEnabled) {
				oldCount = counter.get();
				retry.clear();
			}

			// Takes the normal path only for a reference that is neither marked for retry nor
			// already on the stack.
			if (!retry.contains(var) && inProgress.add(var)) {
				Collection<Fact> states;
				try {
					// A reference that is already visited answers from its cached facts without
					// recomputing them.
					if (!visited.add(var)) {
						states = this.states.get(var);
						assert states != null;
						return toNodes(states);
					}

					// New sources are deduplicated and then merged with the previous facts; the
					// counter rises only when the merged content differs.
					Collection<Fact> tempStates = mergeStates(limitSources(sourcesOfRef(var)), last);
					assert isMonotonic(tempStates, last) : "Non-monotonic change for var " + var;
					if (!CompareUtils.sameContent(tempStates, last))
						counter.set(counter.get() + 1);
					states = tempStates;

					this.states.put(var, states);
				} catch (RuntimeException e) {
					// A failing computation caches an empty fact set, so the next visit of this
					// already-visited reference finds an entry and passes the assert; the
					// exception still propagates.
					this.states.put(var, new LinkedHashSet<>());
					throw e;
				} finally {
					inProgress.remove(var);
				}

				// At the outermost call, a reference missing from visited was removed by cycle
				// handling. Take A needing B and B needing A. The inner solve(A) finds A in
				// progress, drops A and B from visited and returns no facts. B and A then gain
				// facts, so the counter moves and solve(A) runs again. This repeats until a pass
				// changes nothing, and then the retry set is accepted as settled.
				if (oldCount >= 0 && !visited.contains(var)) {
					assert inProgress.isEmpty();
					if (oldCount == counter.get())
						visited.addAll(retry);
					if (!visited.contains(var))
						return solve(var);
				}

				return toNodes(states);
			} else if (retryEnabled) {
				// a circular dependency was detected.
				visited.removeAll(inProgress);
				// Every reference on the current stack becomes unsettled: it loses its visited
				// mark and joins retry. The caller gets the last known facts, or an empty list on
				// a first visit.
				retry.addAll(inProgress);

				if (last == null) {
					return Collections.emptyList();
				} else {
					return toNodes(last);
				}
			} else {
				// there is circular dependency we cannot handle.
				return entryList;
			}
		}
	}

	/**
	 * 判断当前集合状态state和上一次state状态的合并关系
	 * @param currentState
	 * @param lastState
	 * @return
	 */
	protected boolean isMonotonic(Collection<Fact> currentState, Collection<Fact> lastState) {
		// Facts may only grow between passes; a smaller set trips the assert in solve.
		return lastState == null || currentState.size() >= lastState.size();
	}

	/**
	 * Returns last itself when nothing was added or changed, so the content check in solve sees no
	 * change; otherwise old facts keep their order, followed by new ones. A new fact equal to an
	 * old one replaces it with their meet, unless meet hands back the old object.
	 */
	private Collection<Fact> mergeStates(Collection<Fact> states, Collection<Fact> last) {
		if (last == null)
			return states;

		HashMap<Fact, Fact> map = new LinkedHashMap<>();
		boolean modified = false;

		for (Fact state : last) {
			map.put(state, state);
		}

		for (Fact state : states) {
			Fact originState = map.get(state);
			if (originState == null) {
				modified = true;
				map.put(state, state);
			} else {
				Fact mergedState = state.meet(originState);
				if (mergedState == originState)
					continue;

				while (map.remove(state) != null) {
				}

				modified = true;
				map.put(mergedState, mergedState);
			}
		}

		if (!modified)
			return last;

		return map.values();
	}
	/**
	 * 将Fact集合转换为对应的Node列表
	 * @param states
	 * @return
	 */
	private List<PathChainNode> toNodes(Collection<Fact> states) {
		ArrayList<PathChainNode> list = new ArrayList<>();
		for (Fact state : states) {
			list.add(state.node);
		}
		return list;
	}
	/**
	 * 将Node节点之后对节点进行分析，分析后的Node存在非重复的集合中
	 * @param nodes
	 * @return
	 */
	protected Collection<Fact> limitSources(List<PathChainNode> nodes) {
		// Records its Fact on each node, then collapses equal facts into one entry combined by
		// meet, keeping first-seen order.
		HashMap<Fact, Fact> map = new LinkedHashMap<>();

		for (PathChainNode node : nodes) {
			Fact state = toFact(node);
			node.setFact(state);

			Fact currentState = map.get(state);
			if (currentState != null) {
				Fact mergedState = state.meet(currentState);
				if (mergedState == currentState)
					continue;
				else {
					while (map.remove(mergedState) != null) {
					}
				}

				map.put(mergedState, mergedState);
			} else {
				map.put(state, state);
			}
		}

		return map.values();
	}

	protected List<PathChainNode> sourcesOfRef(NodeRef ref) {
		return sourcesOfNode(ref.block, ref);
	}
	/**
	 * 根据引用节点所赋值的表达式，找到它赋值接入点，再求出引用节点的所有Node数据
	 * @param block	定义
	 * @param ref	引用节点
	 * @return
	 */
	protected List<PathChainNode> sourcesOfNode(Constraint block, NodeRef ref) {
		// Each definition kind yields its own sources. A local slot gives one InputNode for the
		// field's declaration, and a complete assignment wraps its value's sources. A join
		// concatenates the solved nodes of each incoming reference, and a ValueWrapper gives one
		// DefaultNode. Any other kind trips the assert, or yields entryList when assertions are
		// off.
		if (block instanceof LocalSlot) {
			LocalSlot slot = (LocalSlot) CompareUtils.cast(block);
			FieldDescriptor value = (FieldDescriptor) CompareUtils.cast(ref.node);
			return Arrays.asList(new InputNode(this, value.declaration, slot));
		} else if (block instanceof AssignComplete) {
			AssignComplete def = (AssignComplete) CompareUtils.cast(block);
			List<PathChainNode> base = sourcesOf(def.value);
			return new DefWrapFilter(this, def).transformAll(base);
		} else if (block instanceof AssignPartial) {
			/**
			 * 其他类型Assign的情况，其中路径和值分开求取，最后进行合并
			 */
			AssignPartial<ResolvedType> phi = (AssignPartial<ResolvedType>) CompareUtils.cast(block);
			ElementPath phiKind = toAccessPath(phi.path);
			List<PathChainNode> result = new ArrayList<>();

			// pairSources passes the assigned value's sources as the pair's first argument and the
			// previous definition's nodes as its second. The first group is wrapped as writes at
			// the assignment path.
			NullSafePair<List<PathChainNode>> tuple = pairSources(phi);
			new PhiWrapFilter(this, phi, phiKind).transformInto(tuple.first, result);
			// When the path ends in ANY_INDEX or ANY_NAME, the earlier nodes pass through whole;
			// otherwise they go through a filter for that path.
			if (isTerminal(phiKind)) {
				result.addAll(tuple.second);
			} else {
				new FilterNodeTransformer(this, phiKind).transformInto(tuple.second, result);
			}

			return result;
		} else if (block instanceof JoinExpr) {
			JoinExpr join = (JoinExpr) CompareUtils.cast(block);
			List<PathChainNode> result = new ArrayList<>();
			for (NodeRef ref2 : join.join.keys()) {
				result.addAll(solve(ref2));
			}

			return result;
		} else if (block instanceof ValueWrapper) {
			return Arrays.asList(new DefaultNode(this, (ValueWrapper) block));
		} else {
			assert false : "Unexpected def type: " + block.getClass().getName();
			return entryList;
		}
	}

	protected NullSafePair<List<PathChainNode>> pairSources(AssignPartial<ResolvedType> phi) {
		List<PathChainNode> first = solve(phi.getPrevious());
		List<PathChainNode> second = sourcesOf(phi.value);
		return new NullSafePair<>(second, first);
	}

	protected boolean isTerminal(ElementPath path) {
		PathElement element = path.last();
		return element == ElementPath.ANY_INDEX || element == ElementPath.ANY_NAME;
	}

	/**
	 * Skips __proto__ property elements that allow proto lookup, together with any WILDCARD
	 * elements right after them. Example: starting at __proto__ in [__proto__, WILDCARD, x], it
	 * returns x. A path that ends right after __proto__ gives null.
	 */
	PathElement skipProtoSegments(PathElement kind, ListIterator<PathElement> i) {
		while (kind instanceof PropertyElement) {
			PropertyElement name = (PropertyElement) CompareUtils.cast(kind);
			if (name.getOptions().allowsProto() && "__proto__".equals(name.getName())) {
				if (i.hasNext()) {
					kind = i.next();
				} else {
					kind = null;
					break;
				}

				while (kind == ElementPath.WILDCARD && i.hasNext()) {
					kind = i.next();
				}

				continue;
			}

			break;
		}

		return kind;
	}

	/**
	 * Steps the iterator back once, then checks whether the element before that is WILDCARD; the
	 * caller sees the iterator moved back by up to two places.
	 */
	boolean isProtoWildcard(PathElement kind, ListIterator<PathElement> i) {
		if (i == null || !(kind instanceof PropertyElement))
			return false;

		PropertyElement name = (PropertyElement) kind;
		if (!name.getOptions().allowsProto())
			return false;

		if (i.hasPrevious()) {
			kind = i.previous();
		}
		if (!i.hasPrevious())
			return false;

		PathElement previous = i.previous();
		return previous == ElementPath.WILDCARD;
	}

	protected Fact toFact(PathChainNode node) {
		return new Fact(node);
	}

	@SneakyThrows
	protected ElementPath resolvePath(Language2 lang, ElementPath path, PathChainNode container) {
		// Rejects a path that loops or costs more than 15 by throwing CONFLICT, which SneakyThrows
		// lets escape undeclared.
		if (path.hasCycle() || path.cost() > 15)
			throw CONFLICT;

		return path;
	}

	/**
	 * Compares element by element, and the path may be longer than the prefix. Example: [a] is a
	 * prefix of [a, b], but [a, b] is not a prefix of [a]. An empty prefix always matches.
	 */
	public static boolean isPrefix(ElementPath prefix, ElementPath path) {
		Iterator<PathElement> it1 = prefix.elementIterator();
		Iterator<PathElement> it2 = path.elementIterator();

		while (it1.hasNext() && it2.hasNext()) {
			if (!sameElement(it1.next(), it2.next()))
				return false;
		}

		return !it1.hasNext();
	}

	/**
	 * ANY_INDEX, ANY_NAME and LAZY never count as equal, so a prefix that holds them is never an
	 * exact prefix.
	 */
	private static boolean sameElement(PathElement actual, PathElement expected) {
		return actual != ElementPath.ANY_INDEX && actual != ElementPath.ANY_NAME && actual != ElementPath.LAZY
				&& actual.equals(expected);
	}

	/**
	 * The path's ANY_INDEX matches any IndexElement, and ANY_NAME matches a NameElement or LAZY.
	 * Example: [a, 3] against [a, ANY_INDEX] is true, and [a] against [a, b] is false. A longer
	 * path is accepted only when a wildcard matched, and a prefix longer than the path is
	 * accepted.
	 */
	public static boolean isWildPrefix(ElementPath prefix, ElementPath path) {
		Iterator<PathElement> it1 = prefix.elementIterator();
		Iterator<PathElement> it2 = path.elementIterator();

		boolean isWild = false;
		while (it1.hasNext() && it2.hasNext()) {
			PathElement pref = it1.next();
			PathElement prob = it2.next();

			if (prob == ElementPath.ANY_INDEX && pref instanceof IndexElement) {
				isWild = true;
			} else if (prob == ElementPath.ANY_NAME && (pref instanceof NameElement || pref == ElementPath.LAZY)) {
				isWild = true;
			} else if (!pref.equals(prob)) {
				return false;
			}
		}

		if (!isWild && it2.hasNext())
			return false;

		return true;
	}

	public AccessPathRef resolvePath(Expression expr, GlobalPredicate exemption) {
		return resolvePath(expr, getAnalyzer(), exemption);
	}

	public static AccessPathRef resolvePath(Expression expr, ExpressionValueAnalyzer analyzer) {
		return resolvePath(expr, analyzer, GlobalPredicate.never);
	}

	@Nullable
	public static AccessPathRef resolvePath(Expression expr, ExpressionValueAnalyzer analyzer, GlobalPredicate exemption) {
		AccessPath path = AccessPath.ofExpressionWith(expr, exemption);
		// An expression that doesn't form an access path gives null.
		if (path == null)
			return null;
		else
			return new AccessPathRef(path.location, toAccessPath(path.path, analyzer, expr.getSymbolScope()));
	}

	public ElementPath toAccessPath(PathSegment[] segments) {
		return toAccessPath(segments, getAnalyzer(), context.getLanguage());
	}

	public static boolean isZeroKey(PathSegment segment) {
		return segment instanceof IndexSegment && ((IndexSegment) segment).key instanceof LiteralExpression
				&& IntegerConstant.ZERO.equals(((IndexSegment) segment).key.getTypeSet());
	}

	public static ElementPath toAccessPath(PathSegment[] segments, ExpressionValueAnalyzer analyzer, Language2 lang) {
		ElementPath result = ElementPath.EMPTY;
		PathSegment prev = null;
		for (PathSegment segment : segments) {
			// When the language ignores zero indexes, an index-0 literal right after a WILDCARD is
			// dropped: [WILDCARD, [0], name] becomes [WILDCARD, name].
			if (lang.ignoresZeroIndex() && prev == PathSegment.WILDCARD && isZeroKey(segment)) {
				prev = segment;
			} else {
				result = appendSegment(result, segment, analyzer, lang);
				prev = segment;
			}
		}
		return result;
	}
	/**
	 * 将接入点的类型转换为Segment的类型，添加到原路径的后面
	 * @param base
	 * @param segment
	 * @param exprAnalyzer
	 * @param lang
	 * @return
	 */
	private static ElementPath appendSegment(ElementPath base, PathSegment segment, ExpressionValueAnalyzer exprAnalyzer, Language2 lang) {
		if (segment instanceof NodeSegment) {
			NodeSegment ref = (NodeSegment) CompareUtils.cast(segment);
			return ElementPath.append(base, new PropertyElement(ref.node));
		} else if (segment instanceof NameSegment) {
			NameSegment ns = (NameSegment) CompareUtils.cast(segment);
			return ElementPath.append(base, new PropertyElement(ns.name, lang));
		} else if (segment instanceof IndexSegment) {
			// Consecutive indexes collapse: [a, 1] plus another index becomes [a, ANY_INDEX], and
			// further indexes leave it unchanged.
			if (base.last() == ElementPath.ANY_INDEX)
				return base;
			if (base.last() instanceof IndexElement) {
				base = base.withoutLast();
				return base.append(ElementPath.ANY_INDEX);
			}

			IndexSegment index = (IndexSegment) CompareUtils.cast(segment);
			// Resolves the key through the analyzer when both are present; with no analyzer, only
			// a literal key yields a value, and otherwise the value passed on is null.
			ConstValue value = index.key != null && exprAnalyzer != null ? exprAnalyzer.resolveSingle(index.key) : null;

			if (index.key instanceof LiteralExpression && exprAnalyzer == null) {
				value = ExpressionValueAnalyzer.valueOfSymbol((LiteralExpression) index.key);
			}
			return ElementPath.append(base, ElementPath.fromIndex(value));
		} else if (segment instanceof NameKeySegment) {
			NameKeySegment ns = (NameKeySegment) CompareUtils.cast(segment);
			return ElementPath.append(base, ElementPath.fromValue(ns.name));
		} else if (segment == PathSegment.WILDCARD) {
			return ElementPath.append(base, ElementPath.WILDCARD);
		} else if (segment == PathSegment.ROOT) {
			return ElementPath.append(base, ElementPath.REFERENCE);
		} else {
			throw new IllegalArgumentException(segment.toString());
		}
	}

	/**
	 * Synchronized on the solver; each new path gets the next integer, starting at 0.
	 */
	synchronized int idOf(ElementPath value) {
		if(!ids.containsKey(value))
			ids.put(value, nextId++);
			
		return ids.get(value);
	}

	public void print(String message) {
		Console.STDOUT.println(message);
	}
}
