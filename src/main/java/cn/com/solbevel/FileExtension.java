/*
 * Groups of file name extensions, one constant per format. Each constant holds its extensions,
 * without a leading dot, in an ArrayList.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

public enum FileExtension {
	SMALI_EXTENSION_NAMES("smali"), YAML_EXTENSION_NAMES("yaml", "yml"), JAVA_EXTENSION_NAMES("java"), JSP_EXTENSION_NAMES(
			"jsp", "jspx", "tag", "tagx"),VM_EXTENSION_NAMES("vm"),JAR_EXTENSION_NAMES("jar"), AAR_EXTENSION_NAMES("aar"), HTML_EXTENSION_NAMES(
					"html","htm"), CONFIG_EXTENSION_NAMES("config"), SETTINGS_EXTENSION_NAMES(
							"settings"), XML_EXTENSION_NAMES("xml"), WSDD_EXTENSION_NAMES(
									"wsdd"), XSI_EXTENSION_NAMES("xsi"), XSD_EXTENSION_NAMES(
											"xsd"), PROPERTIES_EXTENSION_NAMES("properties"), INI_EXTENSION_NAMES("ini");

	private List<String> extensions;
	
	/**
	 * Returns the stored list itself, so a caller's change to it is seen by every later caller.
	 */
	public List<String> getExtensions(){
		return this.extensions;
	}
	
	FileExtension(String... names){
		this.extensions = Lists.newArrayList(names);
	}

}
