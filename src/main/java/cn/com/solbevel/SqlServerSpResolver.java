/*
 * Adds alternative call targets for database calls. On .NET it maps an Execute or Fill call of a
 * DB command or data adapter to the stored procedure named by the command text; in T-SQL it maps
 * calls with the ~ffy~dotnet~ prefix to a matching .NET function. Both paths build a
 * ValueHolderNode that is bound to the found function and carries the arguments, and
 * collectInvocations wraps it in an AlternativeCall. The type lookups are cached in static fields
 * on first use and shared across calls.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves .NET calls that execute SQL Server stored procedures, and T-SQL calls
 * into external .NET code, to the called functions.
 */
public class SqlServerSpResolver implements CallSiteCollector
{
	/**
	 * Cached System.Data types; each is looked up again only while it is null, so a returned
	 * UnknownTypeMeta stays cached.
	 */
	static TypeMeta iDbCommandType = null;
	
	private static TypeMeta iDbDataAdapterType = null;
	
	static TypeMeta iDbDataParameterType = null;
	
	static TypeMeta dbParameterCollectionType = null;

	@Override
	public void collectInvocations(List<ResolutionTarget> result, FunctionCall call)
	{
		// At most one alternative is added per call, with EXACT source and the SQL_SERVER_SP call
		// type.
		Language2 language = call.getSymbolScope();
		
		if(language.isDotNet())
		{
			ValueHolderNode resolved = resolveSqlServerProcedure(call);
			
			if(resolved != null)
			{
        		ProjectLogger.severe("Resolved Stored procedure: " + resolved + " for call at: " + call);
        		
        		result.add(new AlternativeCall(call, resolved, DEFAULT_SOURCE, CallType.SQL_SERVER_SP));
			}
		}
		else if(language == Language2.TSQL)
		{
			// Check to see if this is a call referencing a .NET function
			ValueHolderNode resolved = resolveDotNetProcedure(call);
			
			if(resolved != null)
			{
	        	ProjectLogger.severe("Resolved T-SQL external .NET procedure: " + resolved + " for call at: " + call);
	        	
	            result.add(new AlternativeCall(call, resolved, DEFAULT_SOURCE, CallType.SQL_SERVER_SP));
			}
		}
	}
	
	/**
	 * Resolves a call named "~ffy~dotnet~..." to a .NET function with the same name whose
	 * unique name contains every dotted part of the called name, in order.
	 */
	public static ValueHolderNode resolveDotNetProcedure(FunctionCall source)
	{
    	if(source.getRawName().startsWith("~ffy~dotnet~"))
    	{
    		// For example, "~ffy~dotnet~Asm.Ns.Cls.Run" gives "asm.ns.cls.run" after the prefix is
    		// removed and the text is lowercased.
    		String dotNetFunName = source.getRawName().substring("~ffy~dotnet~".length()).toLowerCase();
    		String namespacedClassName = dotNetFunName;
    		String functionName;
    		
    		int i;
    		
    		if((i=dotNetFunName.lastIndexOf('.')) == -1)
    		{
    			functionName = dotNetFunName;
    		}
    		else
    		{
    			functionName = dotNetFunName.substring(i+1);
    			// In the example, functionName is "run" and namespacedClassName drops the text up
    			// to the first dot, giving "ns.cls.run"; a name with no dot is used whole for
    			// both.
    			namespacedClassName = dotNetFunName.substring(dotNetFunName.indexOf('.')+1);
    		}
    		
    		for(FunctionDescriptor fun : NameTable.getPrimaryContext().getAllFuns())
    		{
    			if(!fun.getName().equalsIgnoreCase(functionName) || !fun.getLanguage().isDotNet())
    				continue;
    			
    			// searchFrom moves to the start of each match, not past it, so consecutive parts
    			// may match overlapping text; the first function that matches all parts wins.
    			int searchFrom = 0;
    			int start;
    			boolean matched = true;
    			String otherUniqueName = fun.getUniqueName().toLowerCase();
    			
    			for(String path : namespacedClassName.split("\\."))
    			{
    				// Each part must appear at or after the position of the previous one
    				if((start = otherUniqueName.indexOf(path, searchFrom)) == -1)
    				{
    					matched = false;
    					break;
    				}
    				else
    					searchFrom = start;
    			}
    			
    			if(matched)
    			{
    				// Pass the call's arguments through to the resolved function
    				ValueHolderNode result = new ValueHolderNode(source.getLocation());
    				
    				result.setResolvedOverload(fun);
    				
    				FluentList arguments = new FluentArrayList();
    				
    				// Arguments are copied from last to first and prepended, so the new list keeps
    				// the original order.
    				for(int j = source.getArgumentCount() - 1; j >= 0; j--)
    				{
    					arguments = arguments.prepend(source.getArgument(j).copyExpr());
    				}
    				
    				result.setArguments(arguments);
    				return result;
    			}
    		}
    	}
    	
    	return null;
	}
	
	
    public static ValueHolderNode resolveSqlServerProcedure(FunctionCall source)
    {
    	// Resolve these types if possible
    	if(iDbCommandType == null)
    		iDbCommandType = NameTable.getPrimaryContext().lookupType("System.Data.IDbCommand", Language2.CSHARP);
    	
    	if(iDbDataAdapterType == null)
    		iDbDataAdapterType = NameTable.getPrimaryContext().lookupType("System.Data.IDbDataAdapter", Language2.CSHARP);
    	
    	if(iDbDataParameterType == null)
    		iDbDataParameterType = NameTable.getPrimaryContext().lookupType("System.Data.IDbDataParameter", Language2.CSHARP);
    	
    	// SqlParameter is tried only when the first lookup returned null; an UnknownTypeMeta
    	// result is kept.
    	if(iDbDataParameterType == null)
    		iDbDataParameterType = NameTable.getPrimaryContext().lookupType("System.Data.SqlClient.SqlParameter", Language2.CSHARP);
    	
		if(dbParameterCollectionType == null)
			dbParameterCollectionType = NameTable.getPrimaryContext().lookupType("System.Data.Common.DbParameterCollection", Language2.CSHARP);
		
		if(dbParameterCollectionType == null)
			dbParameterCollectionType = NameTable.getPrimaryContext().lookupType("System.Data.SqlClient.SqlParameterCollection", Language2.CSHARP);
		
    	// && binds tighter than ||, so resolution stops when both the command and adapter types
    	// are unknown, or when the parameter type is unknown.
    	if((iDbCommandType instanceof UnknownTypeMeta) && (iDbDataAdapterType instanceof UnknownTypeMeta) || iDbDataParameterType instanceof UnknownTypeMeta)
    		return null;
    	else if(source == null || source.getReferencedName() == null)
    		return null;
    	
    	// The method name must start with Execute or Fill, and its owner must derive from the
    	// command or adapter type.
    	FunctionDescriptor sourceDef = source.resolveFunction();
    	
    	// The call must be an Execute*/Fill* method of a DB command or data adapter
    	if(sourceDef == null || sourceDef.getOwnerType() == null)
    		return null;
    	else if((!sourceDef.getName().startsWith("Execute") && !sourceDef.getName().startsWith("Fill"))
    	 || (!sourceDef.getOwnerType().isSubtypeOf(iDbCommandType) && !sourceDef.getOwnerType().isSubtypeOf(iDbDataAdapterType)))
    	{
    		return null;
    	}
    	
    	try
    	{
	    	// Only the first argument is traced back to its SSA version to find the command.
	    	Expression item = source.getArgument(0);
	    	
	    	if(item == null)
	    		return null;
	    	
	    	SsaVariable valueRef = SsaFlowUtil.resolveRefVersion(item);
	    	
	    	FunctionDescriptor op = findCommandMethod(item, valueRef);
	    	
	        // A function without a declaration has no parameter list to fill, so it is not used.
	        if(op == null || op.getDeclaration() == null)
	        {
	        	return null;
	        }
	        
	        // StoredProcedure has been resolved, build the replacement and return it.
	        return buildProcedure(source, valueRef, op);
    	}
    	catch(Exception e)
    	{
    		// Any exception during the lookup is logged at fine level and yields null.
    		ProjectLogger.fine("Unexpected exception in SqlServerSPResolver", e);
    	}
    	
        return null;
    }

    /**
	 * Locates the procedure named by the command's constructor or by a set_CommandText call on it.
     */
	private static FunctionDescriptor findCommandMethod(Expression item, SsaVariable valueRef)
	{
		// Only the first reaching value is examined for the constructor case.
		List<ResolvedType> fulfills = (valueRef == null) ? null : SsaFlowUtil.collectValues(valueRef);
		
		if(fulfills == null || fulfills.isEmpty())
			return null;
 
		ResolvedType item0 = fulfills.get(0);
		
		if(item0 instanceof NestedNode && item0.getParent() instanceof Assignment)
		{
			Assignment assignment = (Assignment)item0.getParent();
			
			Expression assignedItem = assignment.getTarget();
			
			// When that value was assigned to a static or global variable, the trace continues
			// from the parent of the definition behind that variable's first use; an empty use
			// list or another operand kind throws, and resolveSqlServerProcedure catches it.
			if(assignedItem.isVariable() && assignedItem.asVariable().getVarDecl().isStaticOrGlobal())
			{
				// For a field, continue from the expression of its first definition
				SsaVariable fixedVersion = SsaFlowUtil.resolveRefVersion(assignedItem);
				
				Operand operand = fixedVersion.getUses().get(0);
				
				item0 = (ResolvedType)((DefinitionOperand)operand).getDefinition().getParent();
			}
		}
		
		// Found the original definition
		if(item0 instanceof FunctionCall)
		{
			FunctionDescriptor meta = ((FunctionCall)item0).resolveFunction();
			
			if(meta != null && meta.isConstructor())
			{
				FunctionDescriptor op = findMethodFromArgument((FunctionCall)item0);
				
				if(op != null)
					return op;
			}
		}
		
		// Otherwise look for a set_CommandText call on the command
		for(Operand use : valueRef.getUses())
		{
			if(!(use instanceof DefinitionOperand))
				continue;
			
			Expression def = ((DefinitionOperand)use).getDefinition();
			
			if(!(def.getParent() instanceof ResolvedType))
				continue;
			
			item0 = (ResolvedType)def.getParent();
			
			if(!(item0 instanceof FunctionCall))
				continue;
			
			FunctionCall v = (FunctionCall)item0;
			
			// The first set_CommandText call whose text names a known function wins.
			if(v.resolveFunction() == null || !v.resolveFunction().getName().equals("set_CommandText"))
				continue;
			
			FunctionDescriptor op = findMethodFromArgument(v);
			
			if(op != null)
				return op;
		}
		
		return null;
	}

	/**
	 * Looks up the function named by the string constant in the call's second argument.
	 */
	private static FunctionDescriptor findMethodFromArgument(FunctionCall argCall)
	{
		// The procedure name must be a string constant in the argument at index 1; anything else
		// yields null.
		if(argCall.getArgumentCount() < 2)
			return null;
		
		if(argCall.getArgument(1) != null)
		{
			ConstValue arg = argCall.getArgument(1).getTypeSet();
			
			if(arg == null || !(arg instanceof StringConst))
				return null;
			
			String procName = ((StringConst)arg).getValue();
			int i;
			
			// Only the part after the last dot is kept, e.g. "dbo.GetOrders" becomes "GetOrders",
			// which is then lowercased.
			if((i=procName.lastIndexOf(".")) != -1)
				procName = procName.substring(i+1);
			
			FunctionDescriptor op = findFunctionByName(procName.toLowerCase());
			
			// Matches that are IntTypeSymbol instances are rejected.
			if(op != null && !(op instanceof IntTypeSymbol))
				return op;
		}
		
		return null;
	}
	
	/**
	 * Builds a call to the procedure, taking each parameter's value from the command's
	 * parameters or else referencing the parameter itself.
	 */
	private static ValueHolderNode buildProcedure(FunctionCall originCall, SsaVariable value, FunctionDescriptor op)
	{
		// Parameter values are keyed by parameter name, as collected from the command variable.
		Map<String, Expression> parameterMap = new ParameterValueCollector(value).collectParameters(originCall);
		
		ValueHolderNode lookup = new ValueHolderNode(originCall.getLocation());
		
		lookup.setResolvedOverload(op);
		
		FunDecl decl = op.getDeclaration();
		
		ArrayList<Expression> arguments = new ArrayList<Expression>(5);
		
		// Arguments follow the declaration's nested declarations in order; a parameter without a
		// collected value becomes a VarNode of that declaration at the call's location.
		for(VariableDeclaration nested : decl.getNestedDecls())
		{
			Expression value0 = parameterMap.get(nested.getName());
			
			if(value0 == null)
			{
				value0 = new VarNode(nested, originCall.getLocation());
			}
			
			arguments.add(value0);
		}
		
		lookup.setArguments(arguments.toArray(NO_ARGS));
		
		return lookup;
	}
	
	private static FunctionDescriptor findFunctionByName(String procName)
	{
		// Linear, case-insensitive scan over all functions of every language; the first match is
		// returned.
		for(FunctionDescriptor op : NameTable.getPrimaryContext().getAllFuns())
		{
			if(op.getName().equalsIgnoreCase(procName))
				return op;
		}
		
		return null;
	}

	private static final IssueType DEFAULT_SOURCE = IssueType.EXACT;
	
	/**
	 * Typed zero-length array that lets toArray return an Expression array.
	 */
	private static final Expression[] NO_ARGS = new Expression[0];
}
