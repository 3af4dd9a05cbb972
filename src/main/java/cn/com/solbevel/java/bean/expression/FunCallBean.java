/*
 * Holds one function call read from JSON: the callee expression, a name string, a nonvirtual flag,
 * the argument expressions and a list of argument names.
 */
package cn.com.solbevel.java.bean.expression;

import cn.com.solbevel.csharp.tree.ExpressionBeanConvert;
import cn.com.solbevel.csharp.tree.ExpressionBeanListConvert;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FunCallBean extends ExpressionBean {
	/**
	 * fastjson hands this field's JSON to ExpressionBeanConvert instead of building a plain
	 * ExpressionBean from it; arglist uses ExpressionBeanListConvert in the same way.
	 */
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean pointer;
	private String uniqueName;
	/**
	 * This is a primitive, so a JSON object without this key leaves it false.
	 */
	private boolean nonvirtual;
	@JSONField(deserializeUsing=ExpressionBeanListConvert.class)
	private List<ExpressionBean> arglist;
	private List<String> argNames;

	public ExpressionBean getPointer() {
		return pointer;
	}

	public void setPointer(ExpressionBean pointer) {
		this.pointer = pointer;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public boolean isNonvirtual() {
		return nonvirtual;
	}

	public void setNonvirtual(boolean nonvirtual) {
		this.nonvirtual = nonvirtual;
	}

	public List<ExpressionBean> getArglist() {
		return arglist;
	}

	public void setArglist(List<ExpressionBean> arglist) {
		this.arglist = arglist;
	}

	public List<String> getArgNames() {
		return argNames;
	}

	public void setArgNames(List<String> argNames) {
		this.argNames = argNames;
	}
}
