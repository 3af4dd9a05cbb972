/*
 * Decides whether one field meets a single Match element of a rule. The constructor reads optional
 * NamespaceName, ClassName and FieldName constraints, an extends attribute and optional ClassTag
 * and FieldTag texts. matches then tests the name patterns, the owner's tags and the field's tags
 * in that order and stops at the first failure. The three name patterns are bundled into a
 * FieldNamePattern, which receives the supertype flag only when a field is tested.
 */
package cn.com.solbevel;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

class FieldMatcher implements Serializable {
	private FieldNamePattern fieldPattern;
	private boolean includeSupertypes;

	private LabelCheck classTagFilter;
	private LabelCheck fieldTagFilter;

	FieldMatcher(Element e){
		StringMatcher namespacePattern = null;
		StringMatcher classPattern = null;
		// The field name defaults to StringMatcher.matchAll(), while the namespace and class
		// patterns stay null when their elements are absent.
		StringMatcher fieldPattern = StringMatcher.matchAll();

		Element namespacePatternElement = XmlUtils.getChild(e, "NamespaceName");
		if(namespacePatternElement != null){
			namespacePattern = RulePatterns.compileSpec(XmlUtils.readConstraint(namespacePatternElement));
		}

		Element classPatternElement = XmlUtils.getChild(e, "ClassName");
		if(classPatternElement != null){
			classPattern = RulePatterns.compileSpec(XmlUtils.readConstraint(classPatternElement));
		}

		Element fieldPatternElement = XmlUtils.getChild(e, "FieldName");
		if(fieldPatternElement != null){
			fieldPattern = RulePatterns.compileSpec(XmlUtils.readConstraint(fieldPatternElement));
		}

		this.fieldPattern = new FieldNamePattern(namespacePattern, classPattern, fieldPattern);

		// A missing or blank extends attribute leaves includeSupertypes false; any text other than
		// "true" in any letter case also gives false, so "yes" or "1" turn it off.
		String extendsStr = XmlUtils.getAttribute(e, "extends");
		if(StringUtils.isNotBlank(extendsStr)){
			includeSupertypes = Boolean.parseBoolean(extendsStr);
		}

		Element classTagPatternElement = XmlUtils.getChild(e, "ClassTag");
		if(classTagPatternElement != null){
			String classTagPattern = XmlUtils.getText(classTagPatternElement);
			if(StringUtils.isNotBlank(classTagPattern)){
				classTagFilter = new LabelCheck(classTagPattern);
			}
		}

		Element fieldTagPatternElement = XmlUtils.getChild(e, "FieldTag");
		if(fieldTagPatternElement != null){
			String fieldTagPattern = XmlUtils.getText(fieldTagPatternElement);
			if(StringUtils.isNotBlank(fieldTagPattern)){
				fieldTagFilter = new LabelCheck(fieldTagPattern);
			}
		}
	}

	/**
	 * Returns true only when every configured part passes; a tag filter left null counts as
	 * passing, so an element without tags is decided by names alone.
	 */
	public boolean matches(FieldMeta fieldItem){
		if(!fieldPattern.matches(fieldItem, includeSupertypes)){
			return false;
		}

		if(classTagFilter != null && !RulePatterns.matchesNode(fieldItem.getOwner(), classTagFilter)){
			return false;
		}

		if(fieldTagFilter != null && !RulePatterns.matchesNode(fieldItem, fieldTagFilter)){
			return false;
		}

		return true;
	}
}
