/*
 * Gives a rule a readable and settable ContextFilter scope.
 */
package cn.com.solbevel;

/**
 * 依赖于当前所属类、方法、字段环境
 */
public interface ContextAware extends LoadedRule {
	
	ContextFilter getScope();
	
	void setScope(ContextFilter scope);
	
}
