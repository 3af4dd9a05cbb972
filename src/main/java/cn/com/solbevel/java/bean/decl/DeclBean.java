/*
 * The base for declarations, adding annotations to the modifiers and source position inherited
 * from the parent beans.
 */
package cn.com.solbevel.java.bean.decl;

import cn.com.solbevel.csharp.tree.AnnotationsConvert;
import cn.com.solbevel.java.bean.ModifiableBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.statement.BlockBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A declaration. Each annotation is a block of set-up statements and the call it ends in.
 */
public abstract class DeclBean extends ModifiableBean {
	/**
	 * Decoded by AnnotationsConvert into Pair entries: the left is the set-up block, the right is
	 * the final expression.
	 */
	@JSONField(deserializeUsing=AnnotationsConvert.class)
	private List<Pair<BlockBean, ExpressionBean>> annotations;

	public List<Pair<BlockBean, ExpressionBean>> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<Pair<BlockBean, ExpressionBean>> annotations) {
		this.annotations = annotations;
	}
}
