/*
 * Runs type-inference setup for compilation units whose language is in supportedLanguages.
 * initialize skips null and unsupported units and calls TaintIndex.init for each remaining unit.
 * It then propagates aliases and marks the class initialized. The log message and profiler scope
 * start at the first supported unit, and the finally block closes the scope. The private helpers
 * follow access paths through the read and assignment entries of a SummaryStore and decide whether
 * type metadata is generic.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Initializes type inference for the languages that support it.
 */
public class TypeInferenceInit {

	private static Set<Language2> supportedLanguages	= new HashSet<Language2>();

	private static boolean initialized;

	private static boolean ready;

	static {
		ArrayList<String> typeSystemLanguages = new ArrayList<String>();

		for (String name : typeSystemLanguages) {
			name = name.trim();
			
			Language2 language = null;
			if (language != null) {
				if (!language.hasTypeSystem() && !language.hasDynamicTypes() && !language.hasGenericTypes()) {
					ProjectLogger.severe("Type inference is not currently supported for " + name);
				} else {
					supportedLanguages.add(language);
				}
			}
		}

		initialized = false;
		ready = false;
	}

	/**
	 * Initializes type inference for the supported languages of the given compilation units.
	 * @param units the compilation units to initialize from
	 */
	public static void initialize(Collection<CompilationUnit> units) {
		AnalysisEngine.getInstance();
		boolean started = false;

		try {
			for (CompilationUnit unit : units) {
				if (unit == null) {
					continue;
				}

				Language2 language = unit.getLanguage();
				if (!supportedLanguages.contains(language)) {
					continue;
				}

				// Starting here means a collection with no supported unit logs nothing, opens no
				// scope and returns before alias propagation.
				if (!started) {
					ProjectLogger.severe("Type Inference: initialization started");
					Profiler.startScope("TypeInference.Initialize");
					started = true;
				}

				TaintIndex.init(language);
			}

			if (!started) {
				// Nothing to initialize.
				return;
			}

			TaintIndex.propagateAliases();

			initialized = true;
			ProjectLogger.severe("Type Inference: initialization complete.");
		} finally {
			if (started) {
				Profiler.endScope();
			}
		}
	}

	/**
	 * Walks the entries of seed and adds the property names it meets to found; it returns true
	 * when a read with non-null leadup is reached after maxDepth is used up.
	 */
	private static boolean reachesAccess(SummaryStore assertions, NodeRef seed, ElementPath name, Set<String> found, int maxDepth) {
		boolean alias = false;

		for (NodeRefEntry key : seed.getEntries()) {
			if (key instanceof PathRead) {

				PathRead pathSet = (PathRead)CompareUtils.cast(key);
				Expression expr = pathSet.expression;
				ElementPath bound = DataFlowSolver.toAccessPath(pathSet.getFirstPath(), null, expr.getSymbolScope());

				collectName(name, bound, found);
				ElementPath leadup = name.relativeTo(bound);

				// While depth remains, such a read is followed only when it is the right side of
				// an assignment with a write summary, recursing on the written target with its
				// path extended by leadup.
				if ((leadup != null) && (maxDepth > 0)) {
					Expression pathExpr = pathSet.expression;
					ProgramNode parent = pathExpr.getParent();
					if (parent instanceof Assignment) {

						Assignment assign = (Assignment)parent;
						if (assign.getValue() == pathExpr) {

							// Need to resolve the target, not the value.
							Expression assignTarget = ((Assignment)(pathExpr.getParent())).getTarget();

							AssignBase summary = (AssignBase)CompareUtils.cast(assertions.writes.get(assignTarget));
							if (summary == null) {
								continue;
							}

							ElementPath lhs = DataFlowSolver.toAccessPath(summary.getPath(), null, assignTarget.getSymbolScope());
							ElementPath combo = lhs.append(leadup);
							// Each read hop costs 5 depth units, so maxDepth 10 allows two hops,
							// 10 to 5 to 0, and the depth check stops a third.
							alias |= reachesAccess(assertions, summary.getTarget(), combo, found, maxDepth - 5);
						}
					}

					continue;
				}

				if (leadup == null) {
					continue;
				}

				// Reached only with non-null leadup and maxDepth at or below zero.
				alias = true;

			} else if (key instanceof AssignRead) {

				AssignBase assign = ((AssignRead)(CompareUtils.cast(key))).assign;
				ElementPath lhs = DataFlowSolver.toAccessPath(assign.getPath(), null, assign.lhs.getSymbolScope());

				// Assignments whose left path gives a non-null relativeTo are skipped; the others
				// are followed with depth reduced by one.
				ElementPath leadup = name.relativeTo(lhs);
				if (leadup != null) {
					continue;
				}

				collectName(name, lhs, found);
				alias |= reachesAccess(assertions, assign.getTarget(), name, found, maxDepth - 1);

			}
		}

		return alias;
	}

	private static void collectName(final ElementPath aSlot, final ElementPath geAp, Set<String> found) {
		// Keeps the part of the bound path relative to the tracked one, drops its leading wildcard
		// and records the next element: either a property name or a name element's string
		// constant. ANY_NAME and other constants add nothing.
		ElementPath suffix = geAp.relativeTo(aSlot);
		if ((suffix != null) && (suffix != ElementPath.EMPTY)) {
			assert (suffix.first() == ElementPath.WILDCARD);
			suffix = suffix.withoutFirst();
			final PathElement next = suffix.first();
			if (next instanceof PropertyElement) {
				found.add(((PropertyElement)(CompareUtils.cast(next))).getName());
			} else if ((next instanceof NameElement) && (next != ElementPath.ANY_NAME)) {
				ConstValue value = ((NameElement)CompareUtils.cast(next)).getValue();
				if (value instanceof StringConst) {
					found.add(((StringConst)value).getValue());
				}
			}
		}
	}

	/**
	 * Returns the outermost expression enclosing the given one.
	 */
	private static Expression unwrapExpression(Expression value) {
		Expression nextValue = value;
		// Climbs parents while they are expressions and stops at the first ancestor that is not
		// one.
		while (nextValue.getParent() instanceof Expression) {
			nextValue = (Expression)(CompareUtils.cast(nextValue.getParent()));
		}
		return nextValue;
	}

   /**
	* Tests whether the supplied type descriptor is consistent with a generic type.
	*/
	private static boolean isGenericType(TypeRef desc) {
		TypeMeta sym = desc.getTypeMeta();
		// Missing metadata means not generic. The dynamic type under its own name is generic in
		// any language; otherwise only the JavaScript and Python generic marker names count.
		if (sym == null) {
			return false;
		}

		String fullName = sym.getFullName();
		if ((sym instanceof DynamicType) && DynamicType.getTypeName().equals(fullName)) {

			return true;

		}

		switch(sym.getLanguage()) {
		case JAVASCRIPT:
			return "~JS_Generic".equals(fullName);
		case PYTHON:
			return "~PythonGenericType".equals(fullName);
		default:
			return false;
		}
	}
}
