/*
 * Describes one function declaration: return type, name, namespace, parameters, thrown types, body
 * and a unique name. SetValue fills most of these from a MyFunDeclBean in one call. The return
 * type is not among them, so it keeps whatever was set before. Overrides are not stored: the
 * getter returns null and the setter discards its argument.
 */
package cn.com.solbevel.java.bean.decl;

import cn.com.solbevel.csharp.tree.MyFunDeclBean;
import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.statement.BlockBean;

import java.util.List;
import java.util.Set;

public class FunDeclBean  extends DeclBean {
	private TypeBean returnType;
	private String uniqueName;
	
	private List<VarDeclBean> parms;
	
	public TypeBean getReturnType() {
		return returnType;
	}
	public void setReturnType(TypeBean returnType) {
		this.returnType = returnType;
	}
	
	
	public String getUniqueName() {
		return uniqueName;
	}
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	private boolean varArg;
	
	public boolean isVarArg() {
		return varArg;
	}
	public void setVarArg(boolean varArg) {
		this.varArg = varArg;
	}
	/**
	 * Reads the same field as isVarArg, so both accessor forms always agree.
	 */
	public boolean getVarArg() {
		return varArg;
	}
	private String name;
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String namespac;
    public String getNamespac() {
		return namespac;
	}
	public void setNamespac(String namespac) {
		this.namespac = namespac;
	}
	private Set<TypeBean> exceptions;
	public Set<TypeBean> getExceptions() {
		return exceptions;
	}
	public void setExceptions(Set<TypeBean> exceptions) {
		this.exceptions = exceptions;
	}
	private BlockBean body;
	public BlockBean getBody() {
		return body;
	}
	public void setBody(BlockBean body) {
		this.body = body;
	}
	public List<VarDeclBean> getParms() {
		return parms;
	}
	public void setParms(List<VarDeclBean> parms) {
		this.parms = parms;
	}
	public List<String> getOverrides(){
		return null;
	}
	public void setOverrides(List<String> overrides) {
		
	}
	/**
	 * Each copied field is overwritten with the source's value, nulls included, and the return
	 * type is left untouched. namespac is filled from getNamespace and parms from getParams. The
	 * set and list references are assigned as the source returns them.
	 */
	public void SetValue(MyFunDeclBean myfunindedbean) {
		varArg=myfunindedbean.getVarArg();
		body=myfunindedbean.getBody();
		name=myfunindedbean.getName();
		namespac=myfunindedbean.getNamespace();
		exceptions=myfunindedbean.getExceptions();
		uniqueName=myfunindedbean.getUniqueName();
		parms=myfunindedbean.getParams();
	}
	
}
