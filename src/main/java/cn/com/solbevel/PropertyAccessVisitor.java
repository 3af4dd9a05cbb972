/*
 * Tracks definitions for ConstantValueAnalysis and models list operations at call sites. visitLeaf
 * looks up the ListMethod rules of each resolved call and, for each rule, builds fragments for the
 * list, index and value arguments, a list holder for kinds other than GET, and an element accessor
 * for GET and REMOVE when the element is returned. Each result is either stored under the call in
 * the owner's callResults or queued through pending.assign on the resolved location.
 * registerRemoval additionally marks List-typed values of calls without such rules as holding
 * unknown elements.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Applies list-method rules at call sites and marks List-typed call results as
 * holding unknown elements.
 */
class PropertyAccessVisitor extends DefinitionTracker
{
	final ConstantValueAnalysis owner;
	
	PropertyAccessVisitor(ConstantValueAnalysis owner, DefaultFlowBuilder builder, LoadSink ii)
	{
		super(builder, ii);
		this.owner = owner;
	}
	
	/**
	 * Returns null when the argument or its location cannot be resolved; otherwise the fragment
	 * carries the location's path and is registered as a pending definition of the location's
	 * base.
	 */
	public Fragment fragmentFor(FunctionCall anyCall, ReceiverRef target) 
	{
		AccessPathRef location = owner.resolveConstant(anyCall, target);
		
		Fragment result = null;
		
		if(location != null)
		{
			result = new Fragment(location.path);

			this.pending.assign(location.base, result, Fragment.ASSIGNER);
		}
		
		return result;
	}	
	
    @Override
	protected void registerRemoval(AccessPath hp, Expression argument)
	{
		// The base class handles the removal first; the extra List marking applies only when the
		// argument sits directly in a call.
		super.registerRemoval(hp, argument);

		if(argument.getParent() instanceof FunctionCall)
		{
			FunctionCall callExpr = (FunctionCall) argument.getParent();
			RuleRepository wl = RuleLoader.getRuleRepository();
			FunctionDescriptor definition = callExpr.resolveFunction();
			// Calls covered by a list-method rule are modelled by visitLeaf instead.
			if(definition != null && !wl.getRulesOfType(definition, ListMethod.class).isEmpty())
				return;
			
			// A call could return a list with elements, so set an unknown
			// node array as a defined field! Make sure the static type of
			// the call is a List!
			TypeRef type = argument.computeType(true);
			
			if(type == null)
				return;
			
			TypeMeta tsdef = type.getTypeMeta();
			
			if(tsdef == null)
				return;
			
			if(!SpringMvcAnalyzer.implementsType(tsdef, "java.util.List"))
				return;
			
			// The element path gets one extra wildcard segment, e.g. path [f] becomes [f, *],
			// standing for any element of the returned list.
			PathSegment[] path = new PathSegment[hp.path.length+1];

			System.arraycopy(hp.path, 0, path, 0, hp.path.length);

			path[hp.path.length] = PathSegment.WILDCARD;
			
			pending.assign(hp.location, new PathSegmentArrayHolder(path), new ListTypeListener(this));
		}
	}

	/**
	 * Applies the list-method rules of each call
	 */
	@Override
	public void visitLeaf(FunctionCall call)
	{
		RuleRepository wl = RuleLoader.getRuleRepository();
		
		FunctionDescriptor opDef = call.resolveFunction();
		
		if(opDef == null)
			return;
		
		List<LoadedRule> listRules = wl.getRulesOfType(opDef, ListMethod.class);
		
		if(listRules.isEmpty())
			return;
		
		for(LoadedRule ruleObj : listRules)
		{
			// Read-only list rules are skipped here; only other ListMethod rules build holders or
			// accessors.
			if(!(ruleObj instanceof ListMethod) || ruleObj instanceof ListReadMethod)
				continue;
			
			ListMethod rule = (ListMethod) ruleObj;
			ListMethodKind kind = rule.getKind();
			
			Fragment listR = null, indexR = null, valueR = null;
			
			ReceiverRef listArg = rule.getListArg();
			ReceiverRef indexArg = rule.getIndexArg();
			ReceiverRef valueArg = rule.getValueArg();
			
			listR = fragmentFor(call, listArg);
			
			if(indexArg != null)
				indexR = fragmentFor(call, indexArg);
			
			if(valueArg != null)
				valueR = fragmentFor(call, valueArg);

			ListFunctionDef holder = null;
			
			// GET builds no holder; for other kinds, an empty list path gives a complete holder
			// and any other path gives a partial holder that keeps that path.
			if(kind != ListMethodKind.GET)
			{
				if(listArg.path.size() == 0)
					holder = new ListFunctionDefComplete(listR, indexR, valueR, rule);
				else
					holder = new ListFunctionDefPartial(listR, indexR, valueR, rule, listArg.path);
				
				// A list returned by the call is stored under the call in owner.callResults;
				// otherwise the holder is registered as a definition of the list argument's
				// location.
				if(listArg.kind == ReceiverKind.RETURN)
				{
					owner.callResults.put(call, holder);
				}
				else
				{
					AccessPathRef target = owner.resolveConstant(call, listArg);

					if(target != null)
					{
						pending.assign(target.base, holder, ExpressionValueAnalyzer.registry);
					}
				}
			}
			
			// Reads and removals returning the element get an element accessor
			if((kind == ListMethodKind.GET || kind == ListMethodKind.REMOVE) && valueArg != null && valueArg.kind == ReceiverKind.RETURN)
			{
				if(holder != null)
				{
					// A second fragment is built for the accessor, which registers another pending
					// definition of the list location.
					listR = fragmentFor(call, listArg);
				}
				
				PropertyAccess replacement;
				
				if(valueArg.path.size() == 0)
					replacement = new ElementFunctionDefComplete(listR, indexR);
				else
					replacement = new ElementFunctionDefPartial(listR, indexR, valueArg.path);
				
				if(valueArg.kind == ReceiverKind.RETURN)
				{
					// When the holder was also stored under this call, this put replaces it with
					// the accessor.
					owner.callResults.put(call, replacement);
				}
				else
				{
					AccessPathRef target = owner.resolveConstant(call, valueArg);

					if(target != null)
					{
						pending.assign(target.base, replacement, ExpressionValueAnalyzer.registry);
						this.pending.assign(target.base, new ElementFunctionDefRead(replacement), PropertyAccess.UPDATER);
					}
				}
			}
		}
		
		return;
	}
}
