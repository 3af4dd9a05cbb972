/*
 * Resolves which receiver types can reach a call by running the inherited data-flow solver in
 * imprecise mode and mapping each reaching value to a target. The overridden sourcesOf hooks
 * decide what values enter the flow: ObjectTarget nodes for known receiver types, and the shared
 * unknownValue root wherever nothing better is known. collectTargets gathers the values reaching a
 * call, through a ResolvingTransformer when an element path is given, and turns each value into a
 * set in which null stands for an unresolved value. Constant propagation, when its instance
 * exists, supplies call and field results, and sets larger than MAX_TARGETS collapse to the
 * unknown value.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

public class CallTargetResolver extends DataFlowSolver
{
	/**
	 * The static helpers use the resolver that getReachingDefsFor returns for the call's root
	 * node.
	 */
	public static ReceiverType resolveTarget(ResolvedType call)
	{
		return call.getRoot().getReachingDefsFor().findTarget(call);
	}
	
	public static Set<ReceiverType> resolveTargets(ResolvedType call)
	{
		return call.getRoot().getReachingDefsFor().findTargets(call);
	}
	
	/**
	 * With reachingOnly set, any unresolved value makes the result null instead of a set.
	 */
	public static Set<ReceiverType> resolveTargetsStrict(ResolvedType call, boolean reachingOnly)
	{
		return call.getRoot().getReachingDefsFor().collectTargets(call, null, reachingOnly);
	}
	
	/**
	 * Cap on reaching sources or returned types; beyond it the values are replaced by the single
	 * unknown value.
	 */
	static final private int MAX_TARGETS = 128;
	
	public CallTargetResolver(SummaryStore store, FunDecl scope)
	{
		super(store, scope);
	}
	
    @Override
    protected boolean isPrecise()
    {
    	return false;
    }
    
    /**
     * Returns the single target of the call, or null when there is none or more than one.
     */
    public ReceiverType findTarget(ResolvedType call)
    {
    	ReceiverType result;
    	
    	if((result = findUniqueTarget(call, null)) != null)
    		return result;
        
        return result;
    }

    /**
     * Any set size other than one gives null; a one-element set holding only null, an unresolved
     * value, also gives null.
     */
    public ReceiverType findUniqueTarget(ResolvedType rt, ElementPath pf)
    {
    	Set<ReceiverType> possible = findTargets(rt);
    	
    	if(possible.size() == 1)
    		return possible.iterator().next();
    		
    	return null;
    }
    
    public Set<ReceiverType> findTargets(ResolvedType rt)
    {
    	return collectTargets(rt, null, false);
    }
    
	/**
	 * The result may contain null for unresolved values; only the strict mode turns that case into
	 * a null result.
	 */
	public Set<ReceiverType> collectTargets(ResolvedType call, ElementPath path, boolean strictlyCollectUnresolved)
	{
		List<PathChainNode> values = collectValues(call, path);
		
		Set<ReceiverType> result = targetsOfAll(values);
		
		if(strictlyCollectUnresolved && result.contains(null))
			return null;
		
		return result;
	}

	/**
     * Collects the values reaching the given node, extracted along the path if one is given.
     */
    private List<PathChainNode> collectValues(ResolvedType s, ElementPath t)
    {
        // Without a path the sources are used directly; otherwise each source is wrapped in an
        // ExtractNode for that path.
        if(t == null || t == ElementPath.EMPTY)
        {
            return sourcesOf(s);
        }
        
        ResolvingTransformer trans = new ResolvingTransformer(this, t);
        
        return trans.transformAll(sourcesOf(s));
    }
	
    /**
     * More than MAX_TARGETS sources are replaced by the unknown value.
     */
    @Override
	protected Collection<Fact> limitSources(List<PathChainNode> sources)
	{
		// For example, 129 sources are replaced by a one-element list holding unknownValue before
		// the superclass limit runs.
		if(sources.size() > MAX_TARGETS)
			return super.limitSources(Arrays.asList((PathChainNode)unknownValue));
		else
			return super.limitSources(sources);
	}
    
    
    @Override
	protected RootNode createRoot()
    {
    	return new AnalyzerRoot(this);
    }
    
    /**
     * Symbols always resolve to the unknown value.
     */
    @Override
    protected List<PathChainNode> sourcesOfSymbol(LiteralExpression sym)
    {
    	TypeRef type = resolveDefinition(sym);
    	
    	RootNode u = unknownValue;
    	
    	return Arrays.asList((PathChainNode)u);
    }
    
    @Override
    protected List<PathChainNode> sourcesOfNested(NestedNode sym)
    {
    	// A nested node contributes one ObjectTarget for its resolved type.
    	return Arrays.asList(toValue(new ReceiverType(sym.getResolvedType())));
    }
   
    /**
     * Uses the known values of a field or variable when there are any, else the general analysis.
     */
    @Override
    protected List<PathChainNode> sourcesOfArgument(Expression arg)
    {
    	Set<ReceiverType> values = null;
    	
    	if(arg instanceof FieldAccessExpr)
    	{
    		FieldMeta fi = ((FieldAccessExpr)arg).getField();
    		
    		// A field of UnknownType contributes no usages, so the superclass analysis is used
    		// instead.
    		if(!(fi instanceof UnknownType)) 
    			values = fi.getUsages();
    	}
    	else if(arg instanceof VarNode)
    	{
    		// Variables use the receiver types recorded on their declaration.
    		values = ((VarNode)arg).getVarDecl().getReceiverTypes();
    	}
    	 
    	// Without known values fall back to the general analysis
    	if(values == null || values.isEmpty())
    		return super.sourcesOfArgument(arg);
    	else
    	{
    		List<PathChainNode> out = new ArrayList<PathChainNode>(values.size());
    		
    		// toValues maps each null entry to the unknown value.
    		out.addAll(toValues(values));
    		
    		return out;
    	}
    }
    
    @Override
	protected List<PathChainNode> sourcesOfBinary(UnaryNode u)
    {
    		// Binary operands always yield the unknown value.
    		return Collections.singletonList((PathChainNode)unknownValue);
    }
    
    /**
     * Resolves the values returned by a call: Objective-C allocations on NSObject and
     * initializers are resolved from the receiver, everything else through constant propagation.
     */
    @Override
    protected List<PathChainNode> sourcesOfCall(FunctionCall call)
    {
    	Language2 language = call.getSymbolScope();
    	
    	// [X alloc] declared by NSObject yields an instance of X
    	if(language.isObjectiveC())
    	{
    		// Each alloc overload declared by NSObject is tried in turn; any failed check moves on
    		// to the next overload, and the first full match returns one ObjectTarget for the
    		// allocated type.
    		for(FunctionDescriptor overload : call.getOverloads())
    		{
    			if(!overload.getName().equals("alloc"))
    				continue;
    			
                TypeMeta defining = overload.getOwner();
                
                if(defining == null || !defining.getFullName().equals("NSObject"))
                	continue;

                List<PathChainNode> right;
                
                try
				{
					Expression left = ReceiverKind.findProperty(call, ReceiverKind.THIS);
					
					right = sourcesOfArgument(left);
				}
				catch (ReceiverException e)
				{
					continue;
				}

                // The receiver must reach through exactly one value.
                if(right.size() != 1)
                	continue;

                PathChainNode f = right.get(0);
                
                // Only a plain default value with empty input and output paths is used, and its
                // operand type must be a pointer to a class type.
                if(f.getInputPath() != ElementPath.EMPTY || f.getOutputPath() != ElementPath.EMPTY || !(f.getRoot() instanceof DefaultNode))
                	continue;
                
                DefaultNode v = (DefaultNode)f.getRoot();
                TypeRef t = v.value.inner.asOperand();
                
                if(!(t instanceof PointerTypeRef))
                	continue;

                TypeRef target = ((PointerTypeRef)t).getTarget();
                
                if(!(target instanceof ClassType))
                	continue;
                
                TypeMeta type = target.getTypeMeta();
                
                // The receiver is the meta type "meta~<name>" of the allocated type
                String tsname = type.getRawName();
                
                if(!tsname.startsWith("meta~"))
                	continue;
                
                // substring(5) drops the five-character prefix, so a receiver type named
                // meta~Widget gives the lookup name Widget.
                String rawName = tsname.substring(5);
                TypeMeta tsdef = NameTable.getPrimaryContext().lookupType(rawName, type.getLanguage());
            	
                // A name that does not resolve to a known type skips this overload.
                if(tsdef instanceof UnknownTypeMeta)
                	continue;

                return Collections.singletonList((PathChainNode)new ObjectTarget(this, new ReceiverType(TypeRef.of(tsdef))));
    		}
    	}
    	
    	if(language.isObjectiveC() || language.isSwift())
    	{
    		for(FunctionDescriptor overload : call.getOverloads())
    		{
    			String name = overload.getName();

    			// Initializers return the values of their receiver
    			if(language.isObjectiveC() && !"init".equals(name) && !name.startsWith("initWith")
    				|| language.isSwift() && !"init^".equals(name))
    				continue;
    			
                // Objective-C init or initWith overloads and Swift init^ overloads return the
                // receiver's own sources; if no receiver is found, the next overload is tried.
                try
				{
					Expression left = ReceiverKind.findProperty(call, ReceiverKind.THIS);
					
					return sourcesOfArgument(left);
				}
				catch (ReceiverException e)
				{
					continue;
				}
    		}
    	}

    	// Without a constant propagation instance, or with no results, valuesFor yields the
    	// unknown value.
    	Set<ReceiverType> results = null;
    	ConstantPropagation cc = ConstantPropagation.getInstance();
    	
    	if(cc != null)
    		results = cc.getCallReturns(call);
		
    	return valuesFor(results);
    }
    
    @Override
	protected List<PathChainNode> sourcesOfNode(Constraint sym, NodeRef as)
    {
    	// Field reads use the values known from constant propagation
    	if(sym instanceof LocalSlot)
    	{
    		// A LocalSlot with known field results uses them; null results fall back to the
    		// superclass.
    		ConstantPropagation cc = ConstantPropagation.getInstance();
    		
    		if(cc != null)
    		{
    			Set<ReceiverType> results = cc.getFieldReturns(((LocalSlot)sym).loc);
    			
    			if(results != null)
    				return valuesFor(results);
    		}
    	}
    	
    	return super.sourcesOfNode(sym, as);
    }
    
    private List<PathChainNode> valuesFor(Set<ReceiverType> results)
    {
		// Null, empty or more than MAX_TARGETS results all give the single unknown value, e.g. 129
		// types collapse to unknown.
		if(results == null || results.isEmpty())
			return Arrays.asList((PathChainNode)unknownValue);
		
		if(results.size() > MAX_TARGETS)
		{
			return Arrays.asList((PathChainNode)unknownValue);
		}
	
		ConstantPropagation cc = ConstantPropagation.getInstance();
		
		// Filtering may empty the set, which again yields unknown; a null entry left in the set
		// maps to the unknown value.
		if(cc != null)
			results = cc.filterReturns(results);
		
		if(results == null || results.isEmpty())
			return Arrays.asList((PathChainNode)unknownValue);
		else
		{
			List<PathChainNode> result = new ArrayList<PathChainNode>();
			
			for(ReceiverType ro : results)
			{
				if(ro == null)
					result.add(unknownValue);
				else
					result.add(new ObjectTarget(this, ro));
			}
			
			return result;
		}
    }
    
    /**
     * Null becomes unknownValue, and anything else becomes an ObjectTarget owned by this resolver.
     */
    private PathChainNode toValue(ReceiverType fun)
    {
    	if(fun == null)
    		return unknownValue;
    	else
    		return new ObjectTarget(this, fun);
    }
    
    private List<PathChainNode> toValues(Set<ReceiverType> sources)
    {
    	List<PathChainNode> result = new ArrayList<PathChainNode>(sources.size());
    	
    	for(ReceiverType vt : sources)
    		result.add(toValue(vt));
    	
    	return result;
    }
    
    public static TypeRef resolveDefinition(LiteralExpression sym)
    {
    	return null;
    }
    
    /**
     * Only an ObjectTarget root with empty paths resolves, to a one-element set holding its type;
     * every other case, including an unrecognised root after a warning, gives the shared set
     * holding null.
     */
    private Set<ReceiverType> targetsOf(PathChainNode f)
    {
    	if(f.getOutputPath().size() != 0 || f.getInputPath().size() != 0)
    		return EMPTY_TARGETS; // paths are not supported
    	else
    	{
    		if(f.getRoot() == unknownValue)
    		{
    			return EMPTY_TARGETS;
    		}
    		else if(f.getRoot() instanceof InputNode)
    		{
    			return EMPTY_TARGETS;
    		}
    		else if(f.getRoot() instanceof DefaultNode)
    		{
    			return EMPTY_TARGETS;
    		}
    		else if(f.getRoot() instanceof ObjectTarget)
    		{
    			Set<ReceiverType> targets = new LinkedHashSet<ReceiverType>();
    			
    			targets.add(((ObjectTarget)f.getRoot()).target);
    			
    			return targets;
    		}
    		else
    		{
    			CompareUtils.warnUnexpected(f.getRoot());
    			return EMPTY_TARGETS;
    		}
    	}
    }

    /**
     * The LinkedHashSet keeps first-seen order and merges duplicates, so several unresolved values
     * leave just one null.
     */
    private Set<ReceiverType> targetsOfAll(List<PathChainNode> values)
    {
    	Set<ReceiverType> targets = new LinkedHashSet<ReceiverType>();
    	
    	for(PathChainNode f : values)
    	{
    		targets.addAll(targetsOf(f));
    	}
    	
    	return targets;
    }
    
    // Holds a single null, marking an unresolved target
    private static final Set<ReceiverType> EMPTY_TARGETS = Collections.unmodifiableSet(new HashSet<ReceiverType>(Arrays.asList(new ReceiverType[1])));
    
    /**
     * Shared sentinel taken from the first inherited entry; targetsOf compares roots to it by
     * identity.
     */
    protected final RootNode unknownValue = (RootNode)entryList.get(0);
}
