/*
 * Language element for a macro, identified only by its definition location. Its names, type, owner
 * and scoped name are all null. Instances are canonicalized through a static cache keyed by
 * themselves, so callers share one object per location, as judged by isSameLocation, until the
 * cache is cleared. Its kind is MACRO and its node is the definition.
 */
package cn.com.solbevel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class MacroDefinition implements Language {

	private SourceLocation definition;

	/**
	 * Raw map from each instance to itself. It is static, shared by all callers and threads, and
	 * keeps growing until clearCache is called.
	 */
	private static final ConcurrentMap cache = new ConcurrentHashMap();

	public static MacroDefinition intern(SourceLocation definition) {
		// A fresh copy is built first so it can act as the lookup key. If an equal copy is already
		// cached, putIfAbsent keeps the old one and get returns it, so the new copy is dropped.
		// For example, two calls with locations that isSameLocation treats as matching return the
		// same instance.
		MacroDefinition copy = new MacroDefinition(definition);
		cache.putIfAbsent(copy, copy);
		return (MacroDefinition)cache.get(copy);
	}

	public static void clearCache() {
		cache.clear();
	}

	private MacroDefinition(SourceLocation definition) {
		this.definition = definition;
	}

	public SourceLocation getDefinition() {
		return definition;
	}

	@Override
	public String getMemberName() {
		return null;
	}

	@Override
	public String getAlternateName() {
		return null;
	}

	@Override
	public String getSimpleName() {
		return getMemberName();
	}

	public String getSignature() {
		return null;
	}

	@Override
	public String getQualifiedName() {
		return null;
	}

	@Override
	public String getAliasedName() {
		return null;
	}

	@Override
	public TypeRef getType() {
		return null;
	}

	@Override
	public TypeMeta getOwner() {
		return null;
	}

	@Override
	public String toString() {
		return "Macro defined at: " + definition;
	}

	@Override
	public ScopedName getScopedName() {
		return null;
	}

	@SuppressWarnings({ "RedundantIfStatement" })
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MacroDefinition that = (MacroDefinition)o;
		// Equality requires the exact same class and a definition that isSameLocation reports as
		// matching.
		return definition.isSameLocation(that.definition);
	}

	@Override
	public int hashCode() {
		return definition.hashCode();
	}

	@Override
	public Kind getKind() {
		return Kind.MACRO;
	}

	@Override
	public Language2 getLanguage() {
		// Fails when assertions are enabled; otherwise returns CPP.
		assert false;
		return Language2.CPP;
	}

	@Override
	public int compareTo(@NotNull Object o) {
		if (this == o) {
			return 0;
		}

		int comp;
		// Objects of different classes are ordered by class name, and this happens before the cast
		// to MacroDefinition.
		if ((comp = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
			return comp;
		}

		MacroDefinition md = (MacroDefinition)o;

		if ((comp = CompareUtils.compare(getQualifiedName(), md.getQualifiedName(), 1)) != 0) {
			return comp;
		}

		return 0;
	}

	@Override
	public AbstractSourceLocation getNode() {
		return getDefinition();
	}
}
