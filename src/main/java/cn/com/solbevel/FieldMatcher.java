package cn.com.solbevel;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

class FieldMatcher implements Serializable {
	private FieldPattern fieldPattern;
	private boolean includeSupertypes;

	private TagMatcher<Tag> classTagFilter;
	private TagMatcher<Tag> fieldTagFilter;

	FieldMatcher(Element e){
		NamePattern namespacePattern = null;
		NamePattern classPattern = null;
		// The field name defaults to NamePattern.nullPattern(), while the namespace and class
		// patterns stay null when their elements are absent.
		NamePattern fieldPattern = NamePattern.nullPattern();

		Element namespacePatternElement = XmlUtil.getChildElement(e, "NamespaceName");
		if(namespacePatternElement != null){
			namespacePattern = Matchers.createPattern(XmlUtil.getPatternSpec(namespacePatternElement));
		}

		Element classPatternElement = XmlUtil.getChildElement(e, "ClassName");
		if(classPatternElement != null){
			classPattern = Matchers.createPattern(XmlUtil.getPatternSpec(classPatternElement));
		}

		Element fieldPatternElement = XmlUtil.getChildElement(e, "FieldName");
		if(fieldPatternElement != null){
			fieldPattern = Matchers.createPattern(XmlUtil.getPatternSpec(fieldPatternElement));
		}

		this.fieldPattern = new FieldPattern(namespacePattern, classPattern, fieldPattern);

		String extendsStr = XmlUtil.getAttribute(e, "extends");
		if(StringUtils.isNotBlank(extendsStr)){
			includeSupertypes = Boolean.parseBoolean(extendsStr);
		}

		Element classTagPatternElement = XmlUtil.getChildElement(e, "ClassTag");
		if(classTagPatternElement != null){
			String classTagPattern = XmlUtil.getText(classTagPatternElement);
			if(StringUtils.isNotBlank(classTagPattern)){
				classTagFilter = new TagFilter(classTagPattern);
			}
		}

		Element fieldTagPatternElement = XmlUtil.getChildElement(e, "FieldTag");
		if(fieldTagPatternElement != null){
			String fieldTagPattern = XmlUtil.getText(fieldTagPatternElement);
			if(StringUtils.isNotBlank(fieldTagPattern)){
				fieldTagFilter = new TagFilter(fieldTagPattern);
			}
		}
	}

	public boolean matches(FieldInfo fieldItem){
		// The name patterns are checked first. With includeSupertypes they may also consider the
		// owner's supertypes.
		if(!fieldPattern.matches(fieldItem, includeSupertypes)){
			return false;
		}

		// The class tag filter tests the field's owner, not the field itself. Each tag filter is
		// skipped when its element is missing or blank.
		if(classTagFilter != null && !Matchers.matchesTags(fieldItem.getOwner(), classTagFilter)){
			return false;
		}

		if(fieldTagFilter != null && !Matchers.matchesTags(fieldItem, fieldTagFilter)){
			return false;
		}

		return true;
	}
}
