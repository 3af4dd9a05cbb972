/*
 * A declared variable with its type, name and namespace-local name, plus the modifiers and
 * annotations from DeclBean.
 */
package cn.com.solbevel.java.bean.decl;

import cn.com.solbevel.java.bean.TypeBean;

public class VarDeclBean extends DeclBean {
	private TypeBean type;
	private String name;
	/**
	 * Held apart from name and never derived from it here.
	 */
	private String namespaceLocalName;

	public TypeBean getType() {
		return type;
	}

	public void setType(TypeBean type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespaceLocalName() {
		return namespaceLocalName;
	}

	public void setNamespaceLocalName(String namespaceLocalName) {
		this.namespaceLocalName = namespaceLocalName;
	}
}
