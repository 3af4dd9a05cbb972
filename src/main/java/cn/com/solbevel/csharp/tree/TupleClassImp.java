/*
 * Holds one annotation as a set-up block in item1 and its final expression in item2.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.statement.BlockBean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One annotation as the front end writes it: a block and the expression after it.
 */
public class TupleClassImp {
	private BlockBean item1;
	/**
	 * Built by ExpressionBeanConvert during fastjson decoding, while item1 uses the default
	 * mapping.
	 */
	@JSONField(deserializeUsing=ExpressionBeanConvert.class)
	private ExpressionBean item2;

	public BlockBean getItem1() {
		return item1;
	}

	public void setItem1(BlockBean item1) {
		this.item1 = item1;
	}

	public ExpressionBean getItem2() {
		return item2;
	}

	public void setItem2(ExpressionBean item2) {
		this.item2 = item2;
	}
}
