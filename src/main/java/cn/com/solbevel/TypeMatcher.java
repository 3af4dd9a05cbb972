/*
 * Tests one Match element against a type and, when extends is true, against each type that
 * getAncestors returns. Each candidate is checked for class tag, namespace and full class name,
 * and match returns one passing candidate, or null when none passes. A class-name or tag
 * constraint left null skips its check, while a null namespace pattern is passed on to
 * PatternUtil.matchesOptional. The constructor only reads the element, so one instance can be
 * reused for many types.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * 类型匹配条件
 *
 */
class TypeMatcher implements Serializable {
	// 一个类的所有信息。
	private StringMatcher namespacePattern; // 需要匹配的类的命名空间名称
	private StringMatcher classNamePattern; // 需要匹配的类的名称
	private boolean includeSupertypes; // 是否需要考虑父类
	private LabelCheck classTagFilter; // 类标签Matcher

	TypeMatcher(Element e){
		Element namespacePatternElement = XmlUtils.getChild(e, "NamespaceName");
		if(namespacePatternElement != null){
			namespacePattern = RulePatterns.compileSpec(XmlUtils.readConstraint(namespacePatternElement));
		}

		Element classPatternElement = XmlUtils.getChild(e, "ClassName");
		if(classPatternElement != null){
			classNamePattern = RulePatterns.compileSpec(XmlUtils.readConstraint(classPatternElement));
		}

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
	}

	// 判断是否type在支持的规则中。规则中的 namespaceName，className, extend，classTag的简单集合。
	public TypeMeta match(TypeMeta type){
		Set<TypeMeta> typesToCheck;
		if(includeSupertypes){
			typesToCheck = type.getAncestors();
		}
		else {
			// TreeSet compares even a single element with itself, so TypeMeta must be Comparable
			// here.
			typesToCheck = new TreeSet<>();
			typesToCheck.add(type);
		}

		TypeMeta longestMatch = null;
		for(TypeMeta symbol : typesToCheck){
			if(classTagFilter != null && !RulePatterns.matchesNode(symbol, classTagFilter)){
				continue;
			}

			if(!PatternUtil.matchesOptional(namespacePattern, symbol.getNamespace())){
				continue;
			}

			if(classNamePattern != null && !classNamePattern.matches(symbol.getFullName())){
				continue;
			}

			// The kept candidate is replaced only when it is a subtype of the new one. With A
			// extends B and both passing, B replaces A if A is seen first, while A seen after B is
			// skipped; so the result follows iteration order and leans to the more general type.
			if(longestMatch != null && !longestMatch.isSubtypeOf(symbol)){
				continue;
			}

			longestMatch = symbol;
		}

		return longestMatch;
	}
}
