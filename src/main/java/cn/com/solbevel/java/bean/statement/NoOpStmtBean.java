/*
 * A statement that does nothing; it holds only the labels it inherits.
 */
package cn.com.solbevel.java.bean.statement;

public class NoOpStmtBean extends StatementBean {
}
