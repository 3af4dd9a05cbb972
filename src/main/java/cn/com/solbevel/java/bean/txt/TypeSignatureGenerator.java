/*
 * Prints a class declaration's signature: a header with modifiers, the extends list and both
 * namespace names, then each field and each method signature without bodies, then a closing brace.
 * Some text goes straight to the shared PrintWriter. Types, modifiers, literals, annotations and
 * position markers are handed back to the IRTxtWriter, so both classes write into one stream in
 * call order.
 */
package cn.com.solbevel.java.bean.txt;

import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.decl.ClassDeclBean;
import cn.com.solbevel.java.bean.decl.FieldDeclBean;
import cn.com.solbevel.java.bean.decl.FunDeclBean;
import cn.com.solbevel.java.bean.decl.VarDeclBean;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

class TypeSignatureGenerator
{
	protected PrintWriter out;
	protected IRTxtWriter irWriter;
	public TypeSignatureGenerator(PrintWriter out, IRTxtWriter writer)
	{
		this.out = out;
		this.irWriter = writer;
	}
	
	/**
	 * Only the type's name is printed, after normalize. Pointer depth, array dimensions and
	 * primitive kind are ignored here, unlike IRTxtWriter.type.
	 */
	protected void printType(TypeBean type) {
		String s = type.getName();
		
		out.print(IRTxtWriter.normalize(s));
	}

	
	/**
	 * Shape: "modifiers type name :=: literal ;". The ":=:" part is printed only for a constant
	 * value. The suppress flag skips both the position marker and the annotations.
	 */
	public void printField(FieldDeclBean field, boolean suppress_source_info) {
		
		if (!suppress_source_info)
			irWriter.writeSourceInfo(field);
		IRTxtWriter.writeModifiers(irWriter, field);
		
		irWriter.type(field.getType());
		
		out.print(" " + field.getName());
		
		LiteralExpBean constant_value = field.getConstantValue();
		if (constant_value != null) {
			out.print(" :=: ");
			irWriter.literalExp(constant_value);
		}
		
		if (!suppress_source_info)
			irWriter.writeSourceAnnotations(field);
		out.println(";");
	}

	/**
	 * Same layout as IRTxtWriter.funDecl, but each parameter is printed as its type only, without
	 * a name, and the signature always ends with ";". The position marker is requested whatever
	 * suppress_source_info says, and is governed only by the writer's own includeSourceInfo.
	 */
	public void printMethod(FunDeclBean method, boolean suppress_source_info) {
		irWriter.writeSourceInfo(method);
		IRTxtWriter.writeModifiers(irWriter, method);
		irWriter.type(method.getReturnType());
		irWriter.write(IRTxtWriter.normalize(method.getUniqueName()));
		irWriter.write("(");
		List<VarDeclBean> parms = method.getParms();
		if (parms != null) {
			for (int i = 0; i < parms.size(); ++i) {
				VarDeclBean varDeclBean = parms.get(i);
				irWriter.type(varDeclBean.getType());
				if (i < parms.size() - 1) {
					irWriter.write(",");
				}
			}
		}
		if (method.isVarArg()) {
			if(parms!=null && !parms.isEmpty()){
				irWriter.write(",");
			}
			irWriter.write("...");
		}
		irWriter.write(") : ");
		irWriter.write('"' + IRTxtWriter.escape(method.getName()) + '"');
		String namespace = method.getNamespac();
		if (namespace != null && !namespace.isEmpty()) {
			irWriter.write(" : \"" + IRTxtWriter.escape(namespace) + "\"");
		}
		List<String> overrides = method.getOverrides();
		if (overrides != null && !overrides.isEmpty()) {
			irWriter.write(" :overrides: ");
			boolean first = true;
			for (String s : overrides) {
				if (!first) {
					irWriter.write(", ");
				}
				first = false;
				irWriter.write(IRTxtWriter.escape(s));
			}
		}
		Set<TypeBean> exceptions = method.getExceptions();
		if (exceptions != null) {
			irWriter.write(" :exceptions: ");
			int count = 0;
			for (TypeBean t : exceptions) {
				if (count++ > 0)
					irWriter.write(", ");
				irWriter.type(t);
			}
		}

		irWriter.writeSourceAnnotations(method);
		out.print(";");

		out.println("\n\t");
	}

	public void printTypeSignature(ClassDeclBean t, boolean suppress_source_info)
	{	 
		if (!suppress_source_info && irWriter != null && t != null ) 	
			irWriter.writeSourceInfo(t);
	
		if (irWriter != null)
			IRTxtWriter.writeModifiers(irWriter, t);
		out.print(":class: " + t.getName());
		
		List<TypeBean> interf = t.getExtendsList();
		// Each supertype is followed by one space, so the list reads "A B ".
		if (interf != null && !interf.isEmpty()) {
			out.print(" :extends: ");
			for (TypeBean s : interf) {
				printType(s);
				out.print(" ");
			}
		}
		// The namespace name is printed in quotes between colons, followed by the quoted local
		// name, or the quoted class name when there is no local name.
		out.print(":" + '"' + t.getNamespaceName() + '"' + ":");
		if (t.getNamespaceLocalName() != null)
			out.print('"' + t.getNamespaceLocalName() + '"');
		else
			out.print('"' + t.getName() + '"');
		if (!suppress_source_info && irWriter != null)
			irWriter.writeSourceAnnotations(t);
		out.print("{");
		out.println("\n\t");
		List<FieldDeclBean> fields = t.getFieldDecls();
		for (FieldDeclBean field: fields) {
			printField(field, suppress_source_info);
		}
		List<FunDeclBean> methods = t.getFunDecls();
		for (FunDeclBean method: methods) {
			printMethod(method, suppress_source_info);
		}

		// When not suppressed, the class must have a SourceInfoBean, because its end line is read
		// here without a null check.
		if (!suppress_source_info)
			out.println("#source-line "
					+ (t.getSourceInfo().getLineEnd()));

		out.print("}");

		out.println("\n\t");
	}
}
