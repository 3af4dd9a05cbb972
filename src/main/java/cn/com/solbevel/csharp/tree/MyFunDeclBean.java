/*
 * A plain holder for a parsed function declaration: name, namespace, unique name, parameters,
 * thrown types, body and a var-arg flag. Setters store the given references without copying, so
 * lists and sets stay shared with whoever passed them. Every field is null or false until it is
 * set.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.decl.VarDeclBean;
import cn.com.solbevel.java.bean.statement.BlockBean;

import java.util.List;
import java.util.Set;

/**
 * A function declaration under the front end's own names (namespace, params), copied by
 * FunDeclBean.SetValue.
 */
public class MyFunDeclBean {
	private boolean varArg;
	/**
	 * The whole function body as one block; null until set.
	 */
	private BlockBean body;
	private String name;
	private String namespace;
	private Set<TypeBean> exceptions;
	private String uniqueName;
	/**
	 * Parameters as VarDeclBean entries in the order the list was given; null until set.
	 */
	private List<VarDeclBean> params;

	public boolean getVarArg() {
		return varArg;
	}

	public void setVarArg(boolean varArg) {
		this.varArg = varArg;
	}

	public BlockBean getBody() {
		return body;
	}

	public void setBody(BlockBean body) {
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public Set<TypeBean> getExceptions() {
		return exceptions;
	}

	public void setExceptions(Set<TypeBean> exceptions) {
		this.exceptions = exceptions;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public List<VarDeclBean> getParams() {
		return params;
	}

	public void setParams(List<VarDeclBean> params) {
		this.params = params;
	}
}
