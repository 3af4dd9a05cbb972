/*
 * A throw statement; it inherits expr and that field's deserializer from ReturnStmtBean.
 */
package cn.com.solbevel.java.bean.statement;

public class ThrowStmtBean extends ReturnStmtBean {
}
