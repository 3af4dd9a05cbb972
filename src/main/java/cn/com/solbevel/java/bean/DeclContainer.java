/*
 * Lets builders hand a declaration to whichever bean collects declarations.
 */
package cn.com.solbevel.java.bean;

import cn.com.solbevel.java.bean.decl.DeclBean;

/**
 * A bean that declarations are added to.
 */
public interface DeclContainer {
	void add(DeclBean decl);
}
