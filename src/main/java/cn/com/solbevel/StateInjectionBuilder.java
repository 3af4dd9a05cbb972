/*
 * Turns indexer reads and writes on the State type, made inside functions whose name contains
 * OnSaveTopic, into alternative calls to the functions registered for the same constant key.
 * collectInvocations first runs canResolve, which refreshes the shared static stateType and checks
 * the call site. It then reads the key from argument 1 and looks up the candidate callees for that
 * key. Each callee whose name shares the indexer's get or set prefix becomes an AlternativeCall.
 * That call's single argument is a variable already defined in the enclosing body with the
 * callee's first parameter type.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateInjectionBuilder
	implements CallSiteCollector {

	private static TypeMeta stateType;

	/**
	 * True only when the name contains get_Item or set_Item and the owner is the resolved State
	 * type; a null or IntTypeSymbol descriptor gives false.
	 */
	public static boolean isStateIndexer(FunctionDescriptor symbol) {
		if (symbol == null || symbol instanceof IntTypeSymbol) {
			return false;
		}

		String name = symbol.getName();
		boolean isIndexer = name.contains("get_Item") || name.contains("set_Item");

		// Compared by reference, so the owner must be the very TypeMeta instance this lookup
		// returns.
		boolean isState = ExpressionNames.resolveCSharpType("Datev.Framework.StateModel.State") ==
			symbol.getOwner();

		return isIndexer && isState;
	}

	/**
	 * Whether the function's name contains OnSaveTopic.
	 */
	private static boolean hasSaveTopic(FunDecl decl) {
		if (decl == null || !decl.getName().contains("OnSaveTopic")) {
			return false;
		}
		return true;
	}

	private boolean canResolve(FunctionCall call) {
		// stateType is static and rewritten on every call, so the write is serialized across
		// threads.
		synchronized (StateInjectionBuilder.class) {
			stateType = ExpressionNames.resolveCSharpType("Datev.Framework.StateModel.State");
		}

		// The call's root function must contain OnSaveTopic in its name and the callee must be a
		// State indexer; otherwise nothing else is checked.
		if (!hasSaveTopic(call.getRoot()) ||
			!isStateIndexer(call.resolveFunction())) {
			return false;
		}

		if (stateType instanceof UnknownTypeMeta) {
			logInfo("Could not resolve Datev.Framework.StateModel.State.");
			return false;
		}

		// Indexer ok.
		Collection<FunctionDescriptor> descriptors = StateInjectionTransformer.resolveIndexers();
		for (FunctionDescriptor s : descriptors) {
			logInfo("Indexer: " + s);
		}
		// With no resolvable indexers no call site can match, so resolution stops here.
		if (StateInjectionTransformer.resolveIndexers().size() < 1) {
			return false;
		}
		return true;
	}

	@Override
	public void collectInvocations(List<ResolutionTarget> alternatives, FunctionCall call) {
		if (!canResolve(call)) {
			return;
		}

		Collection<FunctionDescriptor> indexers = StateInjectionTransformer.resolveIndexers();

		FunctionDescriptor indexer = call.resolveFunction();
		/* Only calls to a known state indexer are resolved. */
		if (!indexers.contains(indexer)) {
			return;
		}

		// Get the state key of this call.
		String stateKey = "";
		// ResolvedType 1 is the key. A key that is not a string constant fails the cast and is logged,
		// and no alternative is added.
		try {
			ResolvedType val = call.getArgument(1);
			stateKey = ((StringConst)ExpressionValueAnalyzer.resolveValue(val)).getValue();
		} catch (Exception e) {
			logError("Error resolving state-key value: " + call, e);
			return;
		}

		SourceLocation location          = call.getLocation();
		Block parent = call.getEnclosingBody();
		Collection<FunctionDescriptor> alternateCallees = StateInjectionTransformer.buildStateFunctionMap().get(stateKey);

		// Collect all declarations of the argument type in the scope of the body.
		final String rootName = "~foo~";
		// Groups the definitions in the enclosing body by type; with none there is no candidate
		// argument, so no alternative is built.
		Map<TypeMeta, Set<ResolvedType>> typeMap =
			StateInjectionTransformer.groupDefinitionsByType(parent, rootName);
		if (typeMap.isEmpty()) {
			return;
		}

		logInfo("Call site: " + call);
		logInfo("State key: " + stateKey);
		// For example, "get_Item" gives "get", so a getter only pairs with callees whose names
		// also start with "get".
		String prefix = indexer.getName().substring(0, 3);
		for (FunctionDescriptor calleeSymbol : alternateCallees) {
			// Ignore incompatible calls (get/set)
			if (!prefix.equals(calleeSymbol.getName().substring(0, 3))) {
				continue;
			}

			ValueHolderNode calleeNode = new ValueHolderNode(location);
			// The dummy argument is the first definition found for the callee's first parameter
			// type; a callee whose type has none in the body is skipped.
			Set<ResolvedType> foos = typeMap.get(calleeSymbol.getParamTypes()[0].getTypeMeta());
			if (foos == null) {
				continue;
			}
			// With several definitions of the type, the one chosen depends on the set's iteration
			// order.
			ResolvedType foo = foos.iterator().next();
			VariableDeclaration dummy = null;
			try {
				// The definition must be an Assignment whose target is a VarNode; any other shape
				// throws here and only this callee is skipped.
				Assignment assign = (Assignment) foo.getEnclosingStatement();
				VarNode var = (VarNode) assign.getTarget();
				dummy = var.getVarDecl();
				logInfo("Dummy found: " + dummy);
			} catch (Exception ex) {
				logError("Error while looking up the definition of a dummy variable.", ex);
				continue;
			}

			calleeNode.setResolvedOverload(calleeSymbol);
			calleeNode.setArguments(new Expression[] { new VarNode(dummy, location) });

			alternatives.add(new AlternativeCall(call, calleeNode, IssueType.EXACT, CallType.STATE_INJECTION));
			logInfo("Alternative call: " + calleeSymbol.getDisplayName());
			try {
				logInfo("Parameter: " + calleeNode.getArgument(0));
			} catch (Exception ex) {
				logInfo("Could not print parameter.");
			}
		}
	}

	/**
	 * Attaches a declaration typed ANYTYPE to parent, then an assignment of null cast to typeName,
	 * and returns a new reference to that declaration.
	 */
	private static VarNode createDummyVariable(SourceLocation location, SingleChildBlock parent, String typeName, String varName) {
		final String dummyVariableName = varName;
		VariableDeclaration dummyVariable = new VariableDeclaration(
			location,
			dummyVariableName,
			new CompositeNode(
				location,
				"ANYTYPE",
				Language2.CSHARP));

		dummyVariable.attachToParent(parent);

		// Create dummy assignment
		NullLiteral nullLiteral = LiteralExpression.ofNull(location);
		nullLiteral.setTypeCast(
			new CompositeNode(location, typeName, Language2.CSHARP));

		new Assignment(location, new VarNode(dummyVariable, location), nullLiteral).
			attachToParent(parent);

		return new VarNode(dummyVariable, location);
	}

	/**
	 * Attaches the call to parent before the dummy declaration and assignment, names the dummy
	 * "~foo" and types it after the raw name of the target's first parameter type.
	 */
	private static FunctionCall buildCall(SourceLocation location, SingleChildBlock parent, FunctionDescriptor target) {
		FunctionCall call = new FunctionCall(location);
		call.attachToParent(parent);

		call.setResolvedOverload(target);

		VarNode dummyVariable = createDummyVariable(
			location,
			parent,
			target.getParamTypes()[0].getTypeMeta().getRawName(),
			"~foo");

		call.setArguments(new Expression[] { dummyVariable });
		return call;
	}

	/**
	 * Both logging helpers write at severe level with a fixed prefix, so info messages appear
	 * alongside errors.
	 */
	private static void logInfo(String msg) {
		ProjectLogger.severe("StateInjectionCGBuilder - " + msg);
	}

	private static void logError(String msg, Throwable ex) {
		ProjectLogger.severe("StateInjectionCGBuilder - " + msg, ex);
	}
}
