/*
 * A path segment naming a property, paired with Language2 options that decide case sensitivity and
 * whether name elements may address properties. matches, equals, hashCode and compareWith all
 * apply this element's own options, so "Foo" and "foo" are equal under case-insensitive options. A
 * FieldMeta is converted by taking its name and language.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Access path segment matching a specific property by name.
 * 
 *
 */
public final class PropertyElement implements PathElement {
	private final	@NotNull		String	name;
	private final	@NotNull		Language2 options;
	
	public PropertyElement (final @NotNull FieldMeta	f) {
		this (f.getName(), f.getLanguage());
	}
	
	public PropertyElement (String n, final @NotNull Language2 options) {
		// The name is required because every comparison dereferences it; the options are not
		// checked here.
		if (n == null) { throw new NullPointerException (); }
		this.name = n;
		this.options = options;
	}

	public @NotNull String getName() { return this.name; }
	public @NotNull	Language2 getOptions() { return this.options; }
	
	@Override public @NotNull String toString() {
		return getName();
	}

	@Override
	public boolean matches (final PathElement elem) {
		if (this == elem) { return true; }
		if (elem instanceof PropertyElement) {
			return nameMatches (((PropertyElement)elem).name);
		}
		// Without named indexing only property elements can match. With it, NameElement("foo")
		// matches property "foo" (or "Foo" when case-insensitive), while non-string constants
		// never do.
		if (!this.options.allowsNamedIndexing()) { return false; }
		if (elem == ElementPath.ANY_NAME) { return true; }
		if (!(elem instanceof NameElement)) { return false; }
				
		ConstValue cnst = ((NameElement)elem).getValue();
		return (cnst instanceof StringConst && nameMatches (((StringConst)cnst).getValue()));
	}
	
	@Override
	public boolean equals (final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		final PropertyElement	other = (PropertyElement) o;
		return nameMatches (other.name); 
	}
	
	private boolean nameMatches (String otherName) {
		if (this.options.isCaseInsensitive()) {
			return this.name.equalsIgnoreCase (otherName);
		} else {
			return this.name.equals (otherName);
		}
	}

	@Override
	public int hashCode () {
		// Lowercasing under case-insensitive options makes "Foo" and "foo" hash alike, as equals
		// treats them as equal.
		return this.options.isCaseInsensitive() ? this.name.toLowerCase().hashCode() : this.name.hashCode();
	}
	
	public int compareWith (@NotNull	PathElement o) {
		if (!(o instanceof PropertyElement)) {
			return getClass().getName().compareTo (o.getClass().getName());
		}
		if (this.options.isCaseInsensitive()) {
			return this.name.compareToIgnoreCase(((PropertyElement)o).name);
		} else
			return this.name.compareTo (((PropertyElement)o).name);
	}

	@Override
	public int compareTo(PathElement o) {
		return compareWith (o);
	}
}
