package cn.com.solbevel;

import java.util.List;

/**
 * Flow analysis of constant values, including the contents of lists described by list-method rules.
 */
public class ConstantValueAnalysis extends DefaultFlowBuilder
{
    public ConstantValueAnalysis(FunDecl scope)
    {
        super(scope, "ConstantValue");
        this.context = scope;
    }
    
	KeyedMap<FunctionCall, SimpleConstraint> callResults = new KeyedMap<FunctionCall, SimpleConstraint>();
    private FunDecl context;
    
	/**
	 * get returns a list, so one call may map to several recorded results.
	 */
	List<SimpleConstraint> resultsFor(FunctionCall anyCall)
	{
		return this.callResults.get(anyCall);
	}

	@Override
	protected DefinitionVisitor newCollector(LoadSink<Location> base) {
		return new PropertyAccessVisitor(this, this, base);
	}
	
	/**
	 * Resolves the location of the call's argument named by the target, extended by the target's path.
	 */
	AccessPathRef resolveConstant(FunctionCall callExpr, ReceiverRef target)
	{
		Expression property;
		
		try {
			property = ReceiverKind.findProperty(callExpr, target.kind);
		} catch (ReceiverException e) {
			return null;
		}
		AccessPathRef propLoc = DataFlowSolver.resolvePath(property, (ExpressionValueAnalyzer)null);
		
		if(propLoc == null)
			return null;
		
		return new AccessPathRef(propLoc.base, ElementPath.concat(propLoc.path, target.path));
	}

}
