/*
 * Describes one class declaration: its names, its extended and implemented types, and the fields
 * and functions declared inside it. Members arrive through add, which puts each DeclBean into the
 * field list or the function list by its runtime type. Both member lists start empty, while the
 * two supertype lists stay null until set. setTrueSimpleName reads namespaceLocalName, so the
 * local name must be set first or the simple name is dropped.
 */
package cn.com.solbevel.java.bean.decl;

import cn.com.solbevel.java.bean.DeclContainer;
import cn.com.solbevel.java.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClassDeclBean extends DeclBean implements DeclContainer {
	 private String trueSimpleName;
     private String name;
     private List<TypeBean> extendsList;
     private List<TypeBean> implementsList;
     private String namespaceName;
     private String namespaceLocalName;
     public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<TypeBean> getExtendsList() {
		return extendsList;
	}
	public void setExtendsList(List<TypeBean> extendsList) {
		this.extendsList = extendsList;
	}
	public List<TypeBean> getImplementsList() {
		return implementsList;
	}
	public void setImplementsList(List<TypeBean> implementsList) {
		this.implementsList = implementsList;
	}
	public String getNamespaceName() {
		return namespaceName;
	}
	public void setNamespaceName(String namespaceName) {
		this.namespaceName = namespaceName;
	}
	public String getNamespaceLocalName() {
		return namespaceLocalName;
	}
	public void setNamespaceLocalName(String namespaceLocalName) {
		this.namespaceLocalName = namespaceLocalName;
	}
	public String getTrueSimpleName() {
		return trueSimpleName;
	}
	/**
	 * With namespaceLocalName "Outer$Inner", the value "Inner" is stored. "Other" is ignored, and
	 * so is any value equal to the whole local name. While the local name is null every value is
	 * ignored. An ignored value leaves the earlier one in place.
	 */
	public void setTrueSimpleName(String trueSimpleName) {
		// only accept a name that ends the nested local name, to
        // avoid obvious mistakes
        if (!StringUtils.equals(trueSimpleName,namespaceLocalName)
                && namespaceLocalName != null && namespaceLocalName.endsWith('$' + trueSimpleName)) {
            this.trueSimpleName = trueSimpleName;
        }
	}
    private List<FieldDeclBean> fieldDecls;
    private List<FunDeclBean> funDecls;
	public List<FieldDeclBean> getFieldDecls() {
		return fieldDecls;
	}
	public void setFieldDecls(List<FieldDeclBean> fieldDecls) {
		this.fieldDecls = fieldDecls;
	}
	public List<FunDeclBean> getFunDecls() {
		return funDecls;
	}
	public void setFunDecls(List<FunDeclBean> funDecls) {
		this.funDecls = funDecls;
	}
	
	public ClassDeclBean() {
		fieldDecls = new ArrayList<FieldDeclBean>();
		funDecls = new ArrayList<FunDeclBean>();
	}
	/**
	 * Only FieldDeclBean and FunDeclBean instances are kept. Any other DeclBean, including a
	 * nested ClassDeclBean, fails the assertion when assertions are enabled and is dropped without
	 * notice otherwise.
	 */
	@Override
	public void add(DeclBean type) {
		if (type instanceof FieldDeclBean) {
			final FieldDeclBean fieldDecl = (FieldDeclBean) type;
			fieldDecls.add(fieldDecl);
		}
		else if (type instanceof FunDeclBean) {
			final FunDeclBean funDecl = (FunDeclBean) type;
			funDecls.add(funDecl);
		}
		else {
			assert false;
		}
	}
}
