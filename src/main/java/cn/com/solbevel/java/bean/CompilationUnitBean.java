/*
 * Holds a parsed unit's top-level declarations in a list that starts empty, plus an integer
 * language code. add appends through the DeclContainer contract, so declarations keep the order in
 * which they were added.
 */
package cn.com.solbevel.java.bean;

import cn.com.solbevel.java.bean.decl.DeclBean;

import java.util.ArrayList;
import java.util.List;

public class CompilationUnitBean extends NodeBean implements DeclContainer {
	private int language;
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	

	private List<DeclBean> decls;
	public CompilationUnitBean() {
		this.decls = new ArrayList<DeclBean>();
	}
	
	public List<DeclBean> getDecls() {
		return decls;
	}
	public void setDecls(List<DeclBean> decls) {
		this.decls = decls;
	}

	@Override
	public void add(DeclBean s) {
		decls.add(s);
		
	}
}
