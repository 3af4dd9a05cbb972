/*
 * Base for checks that target one argument of a function call chosen by a path. doEvaluate
 * resolves the path to an argument expression and passes it to the subclass's evaluateNode.
 * Equality, hashing and ordering are based on the path (and class name for ordering).
 */
package cn.com.solbevel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public abstract class PathCheck extends Check {
	
	/**
	 * Parsed once at construction; subclasses also read its segments.
	 */
	protected Argument path;
	
	protected PathCheck(String normalText) {
		this.path = Argument.parse(normalText);
	} 

	//a 无法计算出path：抛出异常,端点非法：空节点；b 以path为结点，执行初级检查函数check
	@Override
	public Condition<TagSet> doEvaluate(FunctionCall fnCall) throws EvalException {
		// An unresolvable path throws EvalException, which Check.evaluate turns into NEVER.
		Expression pathResultNode = resolveNode(fnCall,this.path);
		if(pathResultNode == null) {
			throw new EvalException();
		}
		return this.evaluateNode(pathResultNode);
	}
	
	private static Expression resolveNode(FunctionCall fnCall, Argument path) {
		// Any index outside 0..count-1 gives null. For example, an index of 2 on a call with two
		// arguments, or a negative index, fails.
		int positionIndex = path.indexIn(fnCall);
		if(positionIndex<fnCall.getArgumentCount()&&positionIndex>=0) {
			return fnCall.getArgument(positionIndex);
		}else {
			return null;
		}
	} 

	protected abstract Condition<TagSet> evaluateNode(Expression checkNode);
	
	@Override
	public boolean equals(Object other) {
		// Only the path is compared here; subclasses add their own fields and class checks.
		if (other == this)
	        {
	            return true;
	        }
		if (!(other instanceof PathCheck)){
            return false;
        }
		PathCheck pathCheck = (PathCheck)other;
		return CompareUtils.equal(this.path, pathCheck.path);
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(this.path);
	}
	
	public int compareWith(@NotNull  Check other) {
		if (this == other){
            return 0;
        }
		int resultCmpValue;
		// Checks of different subclasses order by class name, which also makes the cast below a
		// cast to the same class.
		if ((resultCmpValue = CompareUtils.compare(this.getClass().getName(), other.getClass().getName(), 1)) != 0){
            return resultCmpValue;
        }
		PathCheck pathCheck = (PathCheck)other;
		if((resultCmpValue = CompareUtils.compare(this.path, pathCheck.path,1)) != 0){
			return resultCmpValue;
		}
		return 0;
	}
	
	@Override
	public int compareTo(Object rhs) {
		return this.compareWith((Check) rhs);
	}

}
