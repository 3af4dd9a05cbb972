package cn.com.solbevel;

/**
 * The type of events occurs in the program, such as "in-call" indicates that an expression
 * or variable is passed to a called function.
 */

public enum TaintEventType {
	OPERATION("字符串拼接"),
	IN_CALL_PARAMETER("方法形参"),
	IN_CALL_ENTRYPOINT("数据来源点"),
	IN_CALL("方法调用-进入"), // when an expression or variable is passed to a function call
	OUT_CALL("方法调用-返回"),
	IN_OUT_CALL("方法调用-进入后返回"),
	READ("读取变量"), // read the trail of local variables
	READ_GLOBAL("读取变量"), // read the trail of global variables
	ASSIGN("赋值"), // assign an expression's value to local variables
	ASSIGN_GLOBAL("赋值"), // assign an expression's value to global variables
	ALIAS("别名"), // variable aliasing event recording
	COMPARE("比较"), // recording special events of comparative operator
	RETURN("返回"), // recording of the return node
	REF("引用"), // Ref operations
	DEREF("解引用"), // Deref operations
	END_SCOPE("作用域结束"), // recording events involved in variables when its life span expires
	JUMP("异常跳转"),
	BRANCH_TAKEN("分支为true"), BRANCH_NOT_TAKEN("分支为false"),

	TAINT_CHANGE("变量性质改变");

	private String label;

	public String getLabel() {
		return label;
	}

	/**
	 * Labels are display text and need not be unique: READ and READ_GLOBAL share one, as do ASSIGN
	 * and ASSIGN_GLOBAL, so a label cannot map back to one constant.
	 */
	private TaintEventType(String label) {
		this.label = label;
	}
}
