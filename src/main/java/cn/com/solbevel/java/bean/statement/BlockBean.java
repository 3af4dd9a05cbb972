/*
 * A statement that holds an ordered list of child statements, which starts empty; add appends to
 * that list. When fastjson reads a block, it builds the list with StatemenBeanList instead of its
 * default handling. The blockBean string defaults to "blockBean" and is read and written as an
 * ordinary property.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.csharp.tree.StatemenBeanList;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class BlockBean extends StatementBean {
	@JSONField(deserializeUsing=StatemenBeanList.class)
	private List<StatementBean> statements;
	public BlockBean() {
		statements = new ArrayList<StatementBean>();
	}
	
	public List<StatementBean> getStatements() {
		return statements;
	}

	public void add(StatementBean e) {
		statements.add(e);
	}
	
	public void setStatements(List<StatementBean> statements) {
		this.statements = statements;
	}
	public String getBlockBean() {
		return blockBean;
	}
	public void setBlockBean(String blockBean) {
		this.blockBean = blockBean;
	}
     private String blockBean="blockBean";
}
