/*
 * A statement that wraps one VarDeclBean, which fastjson maps with no custom deserializer.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.java.bean.decl.VarDeclBean;

public class DeclStatementBean extends StatementBean {
	private VarDeclBean decl;

	public VarDeclBean getDecl() {
		return decl;
	}

	public void setDecl(VarDeclBean decl) {
		this.decl = decl;
	}
}
