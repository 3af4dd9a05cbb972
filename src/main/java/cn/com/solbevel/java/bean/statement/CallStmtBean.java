/*
 * A statement that wraps one FunCallBean. The field has no custom deserializer, so fastjson maps
 * it directly.
 */
package cn.com.solbevel.java.bean.statement;

import cn.com.solbevel.java.bean.expression.FunCallBean;

public class CallStmtBean extends StatementBean {
	private FunCallBean call;

	public FunCallBean getCall() {
		return call;
	}

	public void setCall(FunCallBean call) {
		this.call = call;
	}
}
