package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The <code>StoredProcedureResolver</code> class is responsible for finding SQL Server-related
 * calls (like calls to stored procedures) in the code base and create alternative callsites
 * for them.
 */
public class StoredProcedureResolver
	implements CallSiteCollector
{

	/**
	 * Resolved on first use and cached for every later call.
	 */
	private static TypeMeta commandType = null;
	private static TypeMeta adapterType = null;
	private static TypeMeta parameterType = null;

	private static final ConfidenceLevel origin = ConfidenceLevel.EXACT;

	/**
	 * Grows across all resolutions so temporaries are unique: ~t~sqlServer0, ~t~sqlServer1, and so
	 * on.
	 */
	private static int resolvedCount = 0;

	@Override
	public void resolve(List<ResolutionTarget> alternatives, FunctionCall call) {
		NamedArgument namedArgument = call.getNamedArgumentOption();
		if (namedArgument.getValue1()) {
			resolveCalls(alternatives, call);
		}
	}

	public static void resolveCalls(List<ResolutionTarget> alternatives, FunctionCall call) {
		if (commandType == null) {
			commandType = NameTable.getPrimaryContext().lookupType("System.Data.IDbCommand", Language2.CSHARP);
		}
		if (adapterType == null) {
			adapterType = NameTable.getPrimaryContext().lookupType("System.Data.IDbDataAdapter", Language2.CSHARP);
		}
		if (parameterType == null) {
			parameterType = NameTable.getPrimaryContext().lookupType("System.Data.IDbDataParameter", Language2.CSHARP);
		}
		// Try different namespaces for the SqlParameter type.
		if (parameterType == null) {
			parameterType = NameTable.getPrimaryContext().lookupType("System.Data.SqlClient.SqlParameter", Language2.CSHARP);
		}

		// With no IDbCommand type known, no call can be matched.
		if(commandType instanceof UnknownTypeMeta) {
			return;
		}

		if (call == null || call.getReferencedName() == null) {
			return;
		}

		FunctionDescriptor function = call.resolveFunction();
		if (function == null || function.getOwner() == null) {
			return;
		}

		// Only Execute* and Fill* methods (e.g. ExecuteReader, Fill) on a command or adapter type
		// are resolved.
		if (!(function.getName().startsWith("Execute")
			|| function.getName().startsWith("Fill"))) {
			return;
		}

		if (!(function.getOwner().isSubtypeOf(commandType)
			|| function.getOwner().isSubtypeOf(adapterType))) {
			return;
		}

		try {
			/* If the stored procedure is not passed directly to the call being resolved,
			 * then find the value for the stored procedure, later. */
			Expression sourceArg = resolveSourceParameter(call, function);

			if (sourceArg == null) {
				return;
			}

			ArrayList<ArrayList<Expression>> allArguments = new ArrayList<ArrayList<Expression>>();
			/* Find all possible stored procedures called. */
			ArrayList<FunctionDescriptor> detectedStoredProcedures
				= collectProcedures(sourceArg, allArguments);

			if (detectedStoredProcedures == null || detectedStoredProcedures.isEmpty()) {
				return;
			}

			// detectedStoredProcedures and allArguments are parallel lists: index i of each
			// belongs to the same procedure.
			for (int i = 0; i < detectedStoredProcedures.size(); i++) {
				FunctionDescriptor procedure = detectedStoredProcedures.get(i);

				// Only procedures with a declaration are resolved.
				if (procedure.getDeclaration() != null) {
					/* Create a callsite to be resolved. */
					ValueHolderNode callee = buildResolvedCall(call, procedure, allArguments.get(i));
					if (callee != null) {
						ProjectLogger.finest("Resolved Stored procedure2: " + callee + " for call at: " + call);
						alternatives.add(new AlternativeCall(call, callee, origin, CallType.SQL_SERVER_SP));
					}
				}
			}
		} catch (Exception e) {
			ProjectLogger.finest("Unexpected exception in SqlServerSPResolver2", e);
		}
	}

	/**
	 * For an adapter, when the adapter variable was built by a constructor whose second parameter
	 * is an array of command types, that argument is used. Otherwise argument 0, the receiver, is
	 * used.
	 */
	private static Expression resolveSourceParameter(FunctionCall call, FunctionDescriptor function)
	{
		if (function.getOwner().isSubtypeOf(adapterType)) {
			Expression selfArg = call.getArgument(0);
			FunctionCall resolvedCall = findExecCall(SsaFlowUtil.resolveRefVersion(selfArg));
			if (resolvedCall != null && resolvedCall.getArgumentCount() > 1) {
				TypeRef p = resolvedCall.resolveFunction().getParamTypes()[1];
				if (p.isArrayType() &&
					p.getElementType().isSubtypeOf(commandType))
					return resolvedCall.getArgument(1);
			}
		}

		return call.getArgument(0);
	}

	/**
	 * Follows a final variable back to the constructor call that initialised it. Non-final
	 * variables and non-constructor values give null.
	 */
	private static FunctionCall findExecCall(SsaVariable var)
	{
		List<ResolvedType> vals = var == null ? null : SsaFlowUtil.collectValues(var);
		if (vals == null || vals.isEmpty()) {
			return null;
		}

		ResolvedType sourceVal = vals.get(0);
		if (sourceVal instanceof NestedNode &&
			(sourceVal.getParent() instanceof Assignment)) {
			Assignment assign = (Assignment) sourceVal.getParent();
			Expression target = assign.getTarget();

			if(target.isLh() && target.asLh().getVarDecl().isFinal())
			{
				SsaVariable varV = SsaFlowUtil.resolveRefVersion(target);
				ResolvedType value = (ResolvedType) ((DefinitionOperand) varV.getUses().get(0))
					.getDefinition()
					.getParent();
				if (value instanceof FunctionCall) {
					FunctionCall f = (FunctionCall) value;
					FunctionDescriptor function = f.resolveFunction();
					if (function != null && function.isConstructor()) {
						return f;
					}
				}
			}
		}
		return null;
	}

	/**
	 * This method tries to determine which stored procedures are called through the
	 * command held by the given expression. The procedures are taken from the constructor
	 * call assigning the command and from the set_CommandText calls on it; the arguments
	 * of each procedure are added to allArguments at the same index.
	 */
	private static ArrayList<FunctionDescriptor> collectProcedures(
		Expression expr,
		ArrayList<ArrayList<Expression>> allArguments)
	{
		SsaVariable var = SsaFlowUtil.resolveRefVersion(expr);
		ArrayList<FunctionDescriptor> returnValue = new ArrayList<FunctionDescriptor>();

		/* If this variable was assigned by an exec call, things are pretty easy:
		 * cmd = new SqlCommand(commandText, connection); */
		FunctionCall resolvedCall = findExecCall(var);
		if (resolvedCall != null) {
			ArrayList<Expression> arguments = new ArrayList<Expression>();
			FunctionDescriptor function = parseProcedureName(resolvedCall, arguments);
			if(function != null) {
				returnValue.add(function);
				allArguments.add(arguments);
			}
		}

		// Collect the definitions of the command variable
		for (Operand o : var.getUses()) {
			if (!(o instanceof DefinitionOperand)) {
				continue;
			}

			Expression sourceVal = ((DefinitionOperand)o).getDefinition();
			if (!(sourceVal.getParent() instanceof ResolvedType)) {
				continue;
			}

			ResolvedType v = (ResolvedType) sourceVal.getParent();

			// Parse the expressions assigning command texts.
			if (v instanceof FunctionCall
				&& ((FunctionCall)v).resolveFunction() != null
				&& ((FunctionCall)v).resolveFunction().getName().equals("set_CommandText")) {
				ArrayList<Expression> arguments = new ArrayList<Expression>();
				FunctionDescriptor function = parseProcedureName((FunctionCall)v, arguments);
				if(function == null)
					continue;
				returnValue.add(function);
				allArguments.add(arguments);
			}
		}

		return returnValue;
	}

	/**
	 * Takes a call passing the command text, extracts the stored procedure's name,
	 * adds the procedure's arguments to outArguments and returns the procedure.
	 */
	private static FunctionDescriptor parseProcedureName(FunctionCall call, ArrayList<Expression> outArguments)
	{
		/* The command text is the second argument. */
		if(call.getArgumentCount() < 2)
			return null;

		Expression commandText = call.getArgument(1);
		if(commandText == null)
			return null;

		ResolvedType[] fragments = splitCommandText(commandText);
		if (fragments == null || fragments.length == 0) {
			return null;
		}

		TypedValue2 val = fragments[0].getTypeSet();
		if (!(val instanceof StringConst)) {
			return null;
		}

		String methodName = (((StringConst)val).getValue()).toLowerCase();

		/* Exec statements can also be passed to ADO.NET methods to be run on
		 * the database. In this case we expect the first token of this string
		 * to be "exec". */
		if (methodName.indexOf("exec ") == 0) {
			// "exec dbo.getuser" becomes "dbo.getuser", and "exec getuser @id" becomes "getuser".
			methodName = methodName.substring("exec ".length()).trim();

			if (methodName.startsWith("[") &&
				methodName.endsWith("]")) {
				methodName = methodName.substring(1, methodName.length() - 1);
			}

			int firstSpace = methodName.indexOf(" ");
			if (firstSpace != -1) {
				methodName = methodName.substring(0, methodName.indexOf(" ", 1)).trim();
			}
		}

		// Any schema prefix is dropped: "dbo.getuser" becomes "getuser". findProcedure ignores
		// case, so lower-casing does not block a match.
		int lastDot = methodName.lastIndexOf(".");
		if (lastDot != -1) {
			methodName = methodName.substring(lastDot + 1);
		}

		FunctionDescriptor spfm = findProcedure(methodName);
		ProjectLogger.finest("*** found sp: " + methodName + "; " + "spfm: " + spfm);

		// Walks the whole tree above the call. This runs even when no procedure was found.
		ParameterValueCollector collector = new ParameterValueCollector(call.getArgument(0).toSubject());
		Map<String, Expression> parameterMap = collector.collectParameters(call);

		if (spfm == null || spfm instanceof IntTypeSymbol) {
			return null;
		}

		Block parent = call.getEnclosingBody();
		// Each temporary's declaration and assignment go just before the enclosing statement. The
		// index grows so they keep fragment order.
		int insertionIndex = parent.indexOfChild(call.getEnclosingStatement());

		// Fragment 0 holds the procedure name. The fragments after it are the arguments, in order.
		for (int i = 1; i < fragments.length; i++) {
			ResolvedType fragment = fragments[i];

			fragment = substituteParameter(fragment, parameterMap);

			if (fragment instanceof Expression) {
				outArguments.add((Expression) fragment.copy());
			} else {
				/* Create a temporary variable to store these expressions at the appropriate
				 * place. */
				VariableDeclaration v = new VariableDeclaration(call, "~t~sqlServer" + resolvedCount++, CompositeNode.ROOT.copy());
				parent.insertChild(new Binding2(v), insertionIndex++);

				Assignment assign = new Assignment(call, new VarNode(v), fragment.copy());
				parent.insertChild(assign, insertionIndex++);

				outArguments.add(new VarNode(v));
			}
		}

		return spfm;
	}

	/**
	 * Only a constant starting with "@" is replaced. The lookup uses the trimmed text as written,
	 * so it matches the lower-cased names from ParameterValueCollector only when written in lower
	 * case.
	 */
	private static ResolvedType substituteParameter(
		ResolvedType param,
		Map<String, Expression> parameterMap)
	{
		TypedValue2 val = param.getTypeSet();
		if((val instanceof StringConst) == false)
			return param;

		String argumentName = ((StringConst)val).getValue().trim();
		if (argumentName.startsWith("@")) {
			Expression argumentValue = parameterMap.get(argumentName);
			if (argumentValue != null) {
				return argumentValue;
			}
		}
		return param;
	}

	private static FluentList<Expression> concatOperands(FunctionCall concat)
	{
		FluentList<Expression> operands = new FluentArrayList<Expression>();
		FunctionDescriptor fun = concat.resolveFunction();
		assert(fun.getName().equals("Concat")
			&& fun.getOwner().getDisplayName().equals("System.String"));

		List<Expression> args = concat.getArguments();
		// One array argument means Concat(params string[]). Any other count takes the arguments as
		// they are.
		if (args.size() == 1) {
			/* A single array argument: collect the values stored into it by constant subscripts. */
			Expression arrayArgument = args.get(0);
			if (arrayArgument.getType() instanceof ArrayTypeBase) {
				SsaVariable var = SsaFlowUtil.resolveRefVersion(arrayArgument);
				for (Operand o : var.getUses()) {
					if ((o instanceof DefinitionOperand) == false)
						continue;

					ResolvedType value = (ResolvedType) ((DefinitionOperand)o).getDefinition().getParent();
					if (!(value instanceof ArrayTypeNode)) {
						continue;
					}

					ResolvedType subscriptNode = ((ArrayTypeNode)value).getRight();
					if (!(subscriptNode instanceof LiteralExpression)) {
						continue;
					}

					// The subscript is only checked to be an integer constant. It does not decide
					// where the operand goes.
					TypedValue2 subscriptVal = subscriptNode.getTypeSet();
					if (subscriptVal == null || !(subscriptVal instanceof IntegerConstant)) {
						continue;
					}

					Statement enclosingStatement = value.getEnclosingStatement();
					if (enclosingStatement instanceof Assignment) {
						Assignment assign = (Assignment) enclosingStatement;
						if (assign.getTarget() == value) {
							ResolvedType source = assign.getValue();
							if (source instanceof Expression) {
								operands = operands.prepend((Expression) source);
							} else {
								operands = operands.prepend(assign.getTarget());
							}
						}
					}
				}
			}
		} else {
			operands = operands.concat(args);
		}

		ProjectLogger.finest("*** retVal: " + operands);
		return operands;
	}

	/**
	 * Splits an Ast node into several complex String constants.
	 */
	private static ResolvedType[] splitCommandText(Expression commandText)
	{
		// try to retrieve the possible CommandText value
		SsaVariable var = SsaFlowUtil.resolveRefVersion(commandText);
		List<ResolvedType> vals = var == null ? null : SsaFlowUtil.collectValues(var);
		// Exactly one reaching value is required. Several possible texts give null.
		if (vals == null || vals.size() != 1) {
			// Not a simple assignment
			return null;
		}

		ResolvedType sourceVal = vals.get(0);

		FluentList<ResolvedType> fragments = new FluentArrayList<ResolvedType>();
		if (sourceVal instanceof FunctionCall) {
			FunctionCall concat = (FunctionCall) sourceVal;
			FunctionDescriptor fun = concat.resolveFunction();

			// Only System.String.Concat is split. Any other call leaves the list empty, which
			// returns null.
			if (fun.getName().equals("Concat")
				&& fun.getOwner().getDisplayName().equals("System.String")) {
				fragments = fragments.concat((List<? extends ResolvedType>) concatOperands(concat));
			}
		} else {
			fragments = fragments.prepend(sourceVal);
		}

		if (fragments.isEmpty()) {
			return null;
		}

		TypedValue2 val = fragments.get(0).getTypeSet();
		if (!(val instanceof StringConst)) {
			return null;
		}

		String methodName = ((StringConst)val).getValue().trim();
		// Case-insensitive after trimming: texts not starting with "exec " give null, so the
		// procedure is not resolved.
		if (!methodName.toLowerCase().startsWith("exec ")) {
			return null;
		}

		int methodNameBreak = -1;
		if (methodName.length() > 5 && methodName.charAt(5 + 1) == '[') {
			methodNameBreak = (methodName.indexOf(']', 5 + 1));
		} else {
			methodNameBreak = methodName.indexOf(' ', 5 + 1) - 1;
		}

		if (methodNameBreak > 0 && methodNameBreak != methodName.length() - 1) {
			fragments = fragments.takeFirst(0)
				.prepend(LiteralExpression.ofString(fragments.get(0), methodName.substring(methodNameBreak + 1)))
				.prepend(LiteralExpression.ofString(fragments.get(0), methodName.substring(0, methodNameBreak + 1)));
		}

		List<ResolvedType> outputParameters = new ArrayList<ResolvedType>();
		for (ResolvedType fragment : fragments) {
			TypedValue2 fval = fragment.getTypeSet();
			// Computed fragments are kept whole as single arguments.
			if (!(fval instanceof StringConst)) {
				/* A computed value. */
				outputParameters.add(fragment);
				continue;
			}

			// " @id, @name" gives "@id" and "@name". Empty pieces from ",," or a trailing comma
			// are dropped.
			for (String parameter : ((StringConst)fval).getValue().split(",")) {
				parameter = parameter.trim();
				if (parameter.isEmpty()) {
					continue;
				}
				outputParameters.add(LiteralExpression.ofString(fragment, parameter));
			}
		}
		return outputParameters.toArray(new ResolvedType[outputParameters.size()]);
	}

	private static ValueHolderNode buildResolvedCall(
		FunctionCall original,
		FunctionDescriptor function,
		ArrayList<Expression> arguments)
	{
		ValueHolderNode callee = new ValueHolderNode(original.getLocation());
		callee.setResolvedOverload(function);

		for (Expression argument : arguments) {
			// Changes the passed argument expressions in place to carry the original call's
			// location.
			argument.setLocation(original.getLocation());
		}

		callee.addArguments(arguments.toArray(new Expression[arguments.size()]));

		return callee;
	}

	/**
	 * Case-insensitive. The first function in getAllFuns order wins, with no check of parameters.
	 */
	private static FunctionDescriptor findProcedure(String methodName)
	{
		ProjectLogger.finest("LOOKING for sp: " + methodName);

		for (FunctionDescriptor function : NameTable.getPrimaryContext().getAllFuns()) {
			if (function.getName().equalsIgnoreCase(methodName)) {
				return function;
			}
		}

		return null;
	}
}
