/*
 * Checks that the constant value at a call argument, read through the check's path segments, is
 * named by an expected string, and folds the answer to ALWAYS or NEVER.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class ValueCheck extends PathCheck{
	
	private String value;
	
	ValueCheck(String path, String value) {
		super(path);
		this.value = value;
	}

	@Override
	protected Condition<TagSet> evaluateNode(Expression checkNode) {
		NameSegments pathValue = path.getSegments();
		// When the path has no segments, null is passed as the lookup path.
		ConstValue typedValue = checkNode.getTypeSetFor(pathValue==null?null:pathValue.toPath(checkNode.getSymbolScope()));
		// No value available at the node counts as a failed check.
		if(typedValue == null) {
			return ConstantNodes.NEVER;
		}else {
			return typedValue.isNamed(this.value)?ConstantNodes.ALWAYS:ConstantNodes.NEVER;
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this){
            return true;
        }
		if (!(other instanceof ValueCheck)){
            return false;
        }
		ValueCheck valueCheck = (ValueCheck)other;
		// The instanceof test above keeps subclasses of other PathCheck types from comparing equal
		// by path alone.
		return (super.equals(other)&&CompareUtils.equal(this.value, valueCheck.value));
	}

	@Override
	public int hashCode() {
		return new HashBuilder(super.hashCode(),39).append(value).getHash();
	}

	
	
}
