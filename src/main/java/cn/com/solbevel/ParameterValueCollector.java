package cn.com.solbevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Visitor that records, for parameter objects attached to the command held in root, the name set
 * through set_ParameterName, a constructor or Add and the value set through set_Value. It also
 * records name/value pairs passed to AddWithValue.
 */
public class ParameterValueCollector
	extends DefaultNodeVisitor<Void, Void>
{

	private Map<Language, String> parameterNames = new HashMap<Language, String>();

	private Map<Language, Expression> parameterValues = new HashMap<Language, Expression>();

	private Map<String, Expression> namedValues = new HashMap<String, Expression>();

	private SsaVariable root            = null;
	private List<Operand>     statements    = null;
	private HashSet<Expression>      parameterExprs  = null;

	public ParameterValueCollector(SsaVariable root) {
		this.root = root;
		// Only local-operand uses of root are kept. Other checks compare a call's receiver against
		// this set to tie it to this command.
		statements = SsaFlowUtil.collectNonPhiUses(root);
		parameterExprs = new HashSet<Expression>();
		for (Operand node : statements) {
			if (node instanceof LocalOperand) {
				parameterExprs.add(((LocalOperand)node).getLocal());
			}
		}
	}

	/**
	 * True only when the first collected value of the expression is a get_Parameters call on an
	 * IDbCommand subtype whose receiver is a use of root. Later values are not looked at.
	 */
	private boolean isParametersAccess(Expression access)
	{
		SsaVariable var = SsaFlowUtil.resolveRefVersion(access);
		if(var != null) {
			List<ResolvedType> values = SsaFlowUtil.collectValues(var);

			ResolvedType v = values.get(0);
			if (v instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) v;
				FunctionDescriptor function = call.resolveFunction();
				if (function != null &&
					"get_Parameters".equals(function.getName()) &&
					function.getOwner().isSubtypeOf(SqlServerSpResolver.iDbCommandType) &&
					parameterExprs.contains(call.getArgument(0))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A parameter counts as added when it comes from CreateParameter/CreateDbParameter on this
	 * command, or from Add on this command's Parameters. Failing that, it counts when it is itself
	 * passed to such an Add.
	 */
	private boolean isParameterAdded(Expression expr)
	{
		SsaVariable var = SsaFlowUtil.resolveRefVersion(expr);
		if (var == null) {
			return false;
		}

		List<ResolvedType> values = SsaFlowUtil.collectValues(var);

		ResolvedType node = values.get(0);

		/* If the parameter was created directly, expect a CreateParameter call
		 * on the command or an Add call on its parameters. */
		if (node instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) node;

			FunctionDescriptor desc = call.resolveFunction();
			if (desc != null && desc.getOwner() != null) {
				if (desc.getOwner().isSubtypeOf(SqlServerSpResolver.iDbCommandType) &&
					("CreateParameter".equals(desc.getName()) ||
					 "CreateDbParameter".equals(desc.getName()))) {
					Expression arg = call.getArgument(0);
					return parameterExprs.contains(arg);
				}
				if (desc.getOwner().isSubtypeOf(SqlServerSpResolver.dbParameterCollectionType)
					 && "Add".equals(desc.getName())) {
					return isParametersAccess(call.getArgument(0));
				}
			}
		}

		// This fallback runs only when the first value was not one of the calls checked above. The
		// first Add found decides the result.
		List<Operand> nodes = SsaFlowUtil.collectNonPhiUses(var);

		/* Otherwise, expect an Add call to hold it. */
		for (Operand n : nodes) {
			if (!(n instanceof LocalOperand)) {
				continue;
			}

			Expression use = ((LocalOperand)n).getLocal();
			if (!(use.getParent() instanceof FunctionCall)) {
				continue;
			}

			FunctionCall call = (FunctionCall) use.getParent();

			FunctionDescriptor desc = call.resolveFunction();
			if (desc == null || desc.getOwner() == null) {
				continue;
			}

			if (desc.getOwner().isSubtypeOf(SqlServerSpResolver.dbParameterCollectionType)
				 && "Add".equals(desc.getName())) {
				return isParametersAccess(call.getArgument(0));
			}
		}
		return false;
	}

	/* Collect the names of parameters used when calling Stored Procedures. */
	@Override
	public Void visit(FunctionCall funCall, Void param) {
		FunctionDescriptor function = funCall.resolveFunction();
		// Only unresolved calls have their children visited. A resolved call returns without
		// descending into its arguments.
		if (function == null || function instanceof IntTypeSymbol) {
			funCall.acceptChildren(this, null);
			return null;
		}

		if (function.getOwner() == null) {
			return null;
		}

		// ResolvedType 0 is the parameter object and argument 1 is the name. Only constant string
		// names are recorded.
		if (funCall.getArguments().size() >= 2 &&
			(function.getName().equals("set_ParameterName") ||
			 function.isConstructor()) &&
			 function.getOwner().isSubtypeOf(SqlServerSpResolver.iDbDataParameterType)) {
			/* If we don't know which parameter is assigned to, bail out now. */
			ConstValue val = funCall.getArgument(1).getTypeSet();
			if (val == null || !(val instanceof StringConst)) {
				return null;
			}

			/* First find the assignment being made. */
			Expression target = funCall.getArgument(0);
			if(target != null && isParameterAdded(target)) {
				// Collect the name of the argument being assigned.
				Language var;
				if(target.isVariable()) {
					VariableDeclaration decl = target.asVariable().getVarDecl();
					var = CanonicalResolver.findCanonicalDecl(decl).getSymbolNode();
				} else {
					var = target.getTypeNode();
				}
				// A later name for the same parameter overwrites the earlier one.
				parameterNames.put(var, ((StringConst)val).getValue());
			}
		} else if(function.getName().equals("AddWithValue") &&
				  function.getOwner().isSubtypeOf(SqlServerSpResolver.dbParameterCollectionType)) {
			if(isParametersAccess(funCall.getArgument(0))) {
				Expression nameArgument = funCall.getArgument(1);
				Expression valueArgument = funCall.getArgument(2);

				ConstValue val = nameArgument.getTypeSet();

				if (val instanceof StringConst) {
					// Static value for argument name
					String argumentName = ((StringConst)val).getValue();
					namedValues.put(argumentName, valueArgument);
				}
			}
		} else if (function.getName().equals("Add") &&
				   function.getOwner().isSubtypeOf(SqlServerSpResolver.dbParameterCollectionType)) {
			ConstValue val = funCall.getArgument(1).getTypeSet();
			if(val == null || !(val instanceof StringConst))
				return null;

			// The parameter returned by Add is known only through the assignment that receives it.
			// A bare Add call records nothing.
			if(!(funCall.getParent() instanceof Assignment)) {
				return null;
			}
			Assignment assign = (Assignment) funCall.getParent();
			Expression target = assign.getTarget();

			if(target != null && isParameterAdded(target)) {
				// Collect the name of the argument being assigned.
				Language var;
				if(target.isVariable()) {
					VariableDeclaration decl = target.asVariable().getVarDecl();
					var = CanonicalResolver.findCanonicalDecl(decl).getSymbolNode();
				} else {
					var = target.getTypeNode();
				}

				parameterNames.put(var, ((StringConst)val).getValue());
			}
		} else if (funCall.getArguments().size() >= 2 &&
				   function.getName().equals("set_Value") &&
				   function.getOwner().isSubtypeOf(SqlServerSpResolver.iDbDataParameterType)) {
			Expression target = funCall.getArgument(0);
			if(target != null && isParameterAdded(target)) {
				/* Collect the value of the argument being assigned. */
				Language var;
				if(target.isVariable()) {
					VariableDeclaration decl = target.asVariable().getVarDecl();
					var = CanonicalResolver.findCanonicalDecl(decl).getSymbolNode();
				} else {
					var = target.getTypeNode();
				}
				parameterValues.put(var, funCall.getArgument(1));
			}
		}

		return null;
	}

	/**
	 * Returns a map from parameter names to their values. Parameter names are represented
	 * as Strings while their values are Expression instances.
	 */
	Map<String, Expression> collectParameters(ProgramNode root)
	{
		// The maps are never cleared, so a second call on the same collector still returns entries
		// from the first.
		root.getRoot().accept(this, null);

		// Convert the 2 internal maps to the return value
		Map<String, Expression> returnValue = new HashMap<String, Expression>();
		for (Language var : parameterNames.keySet()) {
			String name = parameterNames.get(var);

			// Is there an associated value to be retrieved?
			Expression value = parameterValues.get(var);
			// A name with no recorded value is still returned, mapped to null.
			if (value != null) {
				// Yes
				returnValue.put(name.toLowerCase(), value.copyExpr());
			} else {
				// No
				returnValue.put(name.toLowerCase(), null);
			}
		}

		// Runs after the first loop, so an AddWithValue entry replaces a lower-cased entry with
		// the same text.
		for (String name : namedValues.keySet()) {
			Expression value = namedValues.get(name);
			if (value != null) {
				// Yes
				returnValue.put(name, value.copyExpr());
			} else {
				// No
				returnValue.put(name, null);
			}
		}

		return returnValue;
	}
}
