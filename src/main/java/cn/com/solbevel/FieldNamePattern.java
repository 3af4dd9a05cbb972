/*
 * Tests a field against three name patterns: the field name first, then the namespace and full
 * name of the owner or of its ancestors.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * The names a field rule's Match entry asks for: the namespace and class of the field's owner and
 * the field's own name. A null namespace or class pattern accepts any name.
 */
class FieldNamePattern implements Serializable {
	private final StringMatcher namespacePattern;
	private final StringMatcher classPattern;
	private final StringMatcher fieldPattern;

	FieldNamePattern(StringMatcher namespacePattern, StringMatcher classPattern, StringMatcher fieldPattern) {
		this.namespacePattern = namespacePattern;
		this.classPattern = classPattern;
		this.fieldPattern = fieldPattern;
	}

	/**
	 * With includeSupertypes the owner patterns may match the owner or any of its ancestors, as
	 * TypeMatcher does for classes.
	 */
	boolean matches(FieldMeta field, boolean includeSupertypes) {
		// fieldPattern is always consulted, so it must not be null.
		if (!fieldPattern.matches(field.getName())) {
			return false;
		}
		TypeMeta owner = field.getOwner();
		if (owner == null) {
			// A field with no owner matches only when neither owner pattern is set.
			return namespacePattern == null && classPattern == null;
		}
		Collection<TypeMeta> types = includeSupertypes ? owner.getAncestors() : Collections.singleton(owner);
		for (TypeMeta type : types) {
			ScopedName namespace = type.getNamespace();
			// A type with no namespace fails a set namespace pattern. A failing type is skipped,
			// and the first type that passes both patterns gives true.
			if (namespacePattern != null && (namespace == null || !namespacePattern.matches(namespace.getName()))) {
				continue;
			}
			if (classPattern != null && !classPattern.matches(type.getFullName())) {
				continue;
			}
			return true;
		}
		return false;
	}
}
