/*
 * Static helpers for rule scoping, type matching, source reading and field labeling. Names can be
 * checked for shape, and rule scope descriptors turn into method filters. Supertypes and
 * namespaces are matched against patterns. Files are read and parsed through CacheRegistry caches,
 * and fields are labeled through the engine's dependency tracker.
 */
package cn.com.solbevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jdom2.Document;
import org.jdom2.input.DOMBuilder;

import cn.com.solbevel.util.SourceFile;

public class CodeUtils {
	/**
	 * Matches dot-separated identifiers that each start with a letter or underscore: "a.b_1"
	 * matches, while "1a", "a..b" and "a." do not.
	 */
	private static Pattern qualifiedNamePattern = Pattern.compile("([_a-zA-Z]+[_a-zA-Z0-9]*)([.]{1}[_a-zA-Z]+[_a-zA-Z0-9]*)*");

	/**
	 * Matches one identifier with no dots, such as "_x9".
	 */
	private static Pattern simpleNamePattern = Pattern.compile("[_a-zA-Z]+[_a-zA-Z0-9]*");
	public static boolean isQualifiedName(String name) {
		return qualifiedNamePattern.matcher(name).matches();
	}
	/**
	 * True unless the whole string is made only of characters other than letters, digits,
	 * underscore and dot: "@#" gives false and "a#" gives true. The empty string gives true,
	 * because the + needs at least one character.
	 */
	public static boolean hasNameChars(String name) {
		return !name.matches("[^A-Za-z0-9_\\.]+");
	}
	public static boolean isSimpleName(String name) {
		return simpleNamePattern.matcher(name).matches();
	}
	/**
	 * Same test as hasNameChars, except that a dot no longer counts, so "." gives false.
	 */
	public static boolean hasWordChars(String name) {
		return !name.matches("[^A-Za-z0-9_]+");
	}
	/**
	 * Builds one MethodFilter per descriptor with a non-blank category. Title is the package
	 * pattern, category the class pattern, severity the name pattern and values the modifier
	 * names. All filters go into one AndMatcher, which becomes the rule's scope and is stored
	 * against the rule in the sorted map. A list with no usable descriptor still registers the
	 * rule, with an empty filter list.
	 */
	public static void registerRules(RuleRepository ruleRepository, ContextAware rule, Collection<RuleScopeDescriptor> descriptors) {
		List filters = new ArrayList();
		Iterator iterator = descriptors.iterator();
		while (iterator.hasNext()) {
			RuleScopeDescriptor descriptor = (RuleScopeDescriptor) iterator.next();
			MethodFilter filter = new MethodFilter();
			String queryPart = descriptor.getTitle();
			String typePart = descriptor.getCategory();
			String namePart = descriptor.getSeverity();
			List modifierNames = descriptor.getValues();
			if (!(StringUtils.isBlank(typePart)))
			{
				// A blank title or severity widens that part of the filter to ".*".
				if (StringUtils.isBlank(queryPart)) {
					filter.setPackagePattern(RulePatterns.compileFromString(".*", true));
				} else {
					filter.setPackagePattern(RulePatterns.compileFromString(
							queryPart, true));
				}
				filter.setClassPattern(RulePatterns.compileFromString(typePart, true));
				if (StringUtils.isBlank(namePart)) {
					filter.setNamePattern(RulePatterns.compileFromString(".*", true));
				} else {
					filter.setNamePattern(RulePatterns.compileFromString(namePart, true));
				}
				// Modifiers are folded in one at a time onto the empty set, each name converted by
				// XmlUtils.toModifier.
				ModifierSet modifiers = ModifierSet.EMPTY;
				Iterator modifierIterator = modifierNames.iterator();
				while (modifierIterator.hasNext()) {
					String modifierName = (String) modifierIterator.next();
					modifiers = modifiers.with(XmlUtils.toModifier(modifierName));
				}
				filter.setModifiers(modifiers);

				filters.add(filter);
			}
		}
		AndMatcher scope = new AndMatcher(filters);
		rule.setScope(scope);
		ruleRepository.getSortedRules().put(rule, scope);
	}

	public static boolean matchesQualifiedMember(String memberName, String qualifiedType)
	{
		// Splits at the last dot, so "a.b.C" looks up class part "a.b" with simple name "C". A
		// name with no dot, a missing symbol or a raw name of "[UnknownType]" gives false.
		int lastDotIndex = memberName.lastIndexOf(".");
		if (lastDotIndex != -1)
		{
			String memberClassName = memberName.substring(0, lastDotIndex);
			String memberSimpleName = memberName.substring(lastDotIndex + 1);

			TypeMeta memberClass = SymbolLookup.findSymbol(memberClassName, memberSimpleName, ProjectScan.defaultLanguage);
			if (null == memberClass) {
				return false;
			}

			if (!("[UnknownType]".equals(memberClass.getRawName()))) {
				return hasMatchingSupertype(memberClass, qualifiedType);
			}

		}

		return false;
	}

	/**
	 * Walks getSuperTypes depth first and compares each entry's owner-qualified raw name, for
	 * example "Outer.Inner", or just the raw name when there is no owner. A direct hit returns at
	 * once. Otherwise the scan goes on through the remaining entries.
	 */
	public static boolean hasMatchingSupertype(TypeMeta type, String qualifiedName) {
		Set types = type.getSuperTypes();
		if (types.isEmpty()) {
			return false;
		}
		boolean flag = false;
		for (TypeMeta t : (Set<TypeMeta>)types) {
			String owner = SymbolLookup.getOwnerName(t);

			String name = StringUtils.isNotBlank(owner) ? owner+"."+t.getRawName() : t.getRawName();
			if (name.equals(qualifiedName)) {
				return true;
			}

			flag = flag || hasMatchingSupertype(t, qualifiedName);
		}
		return flag;
	}


	/**
	 * Creates the XML and HTML caches; clearCaches destroys both.
	 */
	public static void resetCaches() {
		CacheRegistry.createXmlCache();
		CacheRegistry.createHtmlCache();
	}

	public static void clearCaches() {
		CacheRegistry.destroyXmlCache();
		CacheRegistry.destroyHtmlCache();
	}

	public static String resolveSourcePath(SourceFile file) {
		// On a cache miss the text is read from disk and then stored in the HTML cache.
		String buffer = CacheRegistry.getHtml(file);

		if (buffer == null) {
			buffer = readFileText(file.getFileHandle(), file.getEncoding());
			if (null == buffer) {
				return null;
			}
			CacheRegistry.putHtml(file, buffer);
		}
		return buffer;
	}

	/**
	 * Holds the platform-neutral paths whose parse failed; parseDocument returns null for them at
	 * once, and clearCaches leaves this set untouched.
	 */
	private static Set<String> unparsedNames = new LinkedHashSet<String>();

	public static Set<String> getUnparsedNames() {
		return unparsedNames;
	}

	public static Document parseDocument(SourceFile file) {
		// Known failures are checked before the cache, so a path that failed once is not parsed
		// again.
		if (unparsedNames.contains(file.getPlatformNeutralPath())) return null;
		Document result = CacheRegistry.getXml(file);
		if (result != null) {
			return result;
		}
		// Any exception while building the DOM or converting it to JDOM leaves result null, so the
		// path is recorded as unparsed.
		try
		{
			XmlContext xmlContext = new XmlContext(file, true);
			XmlDocument document = xmlContext.getXmlDocument();

			org.w3c.dom.Document temp = document.getDocument();

			if (temp != null) {
				result = new DOMBuilder().build(temp);
			}
		} catch (Exception ex) {
		}
		if (result != null)
			CacheRegistry.putXml(file, result);
		else
		{
			unparsedNames.add(file.getPlatformNeutralPath());
		}
		return result;
	}

	private static String readFileText(File fileHandle, String encoding) {
		// Lines are joined with "\r\n" whatever line endings the file used, and the final line
		// ending is dropped: "a\nb\n" becomes "a\r\nb".
		StringBuffer buffer = new StringBuffer();
		try (FileInputStream stream = new FileInputStream(fileHandle);
				InputStreamReader reader = new InputStreamReader(stream, encoding);
				BufferedReader buff = new BufferedReader(reader)) {
			String line;
			while ((line = buff.readLine()) != null) {
				if (buffer.length() == 0) {
					buffer.append(line);
				}
				else
					buffer.append("\r\n" + line);
			}
		} catch (IOException e) {
			// on a read error the text read so far is returned
		}
		return buffer.toString();
	}

	/**
	 * A blank prefix returns the suffix alone: ("", "X") gives "X" and ("a.b", "X") gives "a.b.X".
	 */
	public static String qualifyName(String prefix, String suffix) {
		return StringUtils.isBlank(prefix) ? suffix : prefix + "." + suffix;
	}

	/**
	 * Marks only the members whose getMemberName equals the property. The symbol comes from the
	 * engine's name table, not from SymbolLookup's primary context.
	 */
	public static void annotateMember(String member, String field, String property, String annotation) {
		TypeMeta symbol = lookupSymbol(qualifyName(member, field), ProjectScan.defaultLanguage);

		if (symbol == null) {
			return;
		}
		Iterator iterator = symbol.getSymbolValuesAlt().iterator();
		while (iterator.hasNext()) {
			FieldMeta value = (FieldMeta) iterator.next();
			if (property.equals(value.getMemberName()))
				setMarker(value, annotation);
		}
	}

	public static void annotateMembers(String memberClass, String memberType, String annotation)
	{
		// Unlike annotateMember, every member of the type gets the label, with no name filter.
		TypeMeta symbol = lookupSymbol(qualifyName(memberClass, memberType), ProjectScan.defaultLanguage);

		if (symbol == null) {
			return;
		}
		Iterator iterator = symbol.getSymbolValuesAlt().iterator();
		while (iterator.hasNext()) {
			FieldMeta value = (FieldMeta) iterator.next();
			setMarker(value, annotation);
		}
	}

	/**
	 * Adds tag to node as a label with no value; a null node is ignored.
	 */
	public static void setMarker(Language node, String tag) {
		if (node != null)
			AnalysisEngine.getInstance().getDependencyTracker().addLabelNoValue(node, tag);
	}

	private static TypeMeta lookupSymbol(String name, Language2 scheme) {
		return AnalysisEngine.getInstance().getNameTable().lookupType(name, scheme);
	}

	public static Environment findBinding(FunctionDescriptor function, String name)
	{
		// Returns the first used-type environment whose type's display name equals name, or null
		// if there is none; environments whose type has no TypeMeta are skipped.
		Iterator iterator = function.getUsedTypes().iterator();
		while (iterator.hasNext()) {
			Environment environment = (Environment) iterator.next();
			TypeMeta typeMeta = environment.getType().getTypeMeta();

			if ((typeMeta != null) && (name.equals(typeMeta.getDisplayName()))) {
				return environment;
			}
		}

		return null;
	}

	/**
	 * Splits at the last dot: "a.b.C" gives ("a.b", "C"), "C." gives ("C", ""), and a name with no
	 * dot gives null.
	 */
	public static Pair<String, String> splitQualifiedName(String name)
	{
		int index = name.lastIndexOf(".");
		if (index == -1) {
			return null;
		}
		return Pair.of(name.substring(0, index), name.substring(index + 1));
	}

	public static boolean isExternalSymbol(TypeMeta symbol) {
		// The text tested is the namespace name plus a dot. Namespace "java.util" gives
		// "java.util.", which matches, so the result is false. Namespace "com.x" does not match,
		// so the result is true.
		Boolean j2se = matchesPattern(symbol, "^(android|sun|java(x)?)\\..*", Language2.JAVA);

		if ((j2se != null) && (!j2se.booleanValue())) {
			return true;
		}
		return false;
	}

	public static Boolean matchesPattern(TypeMeta type, String pattern, Language2 scheme) {
		return matchesPatternWith(type, pattern, scheme, new DotNameResolver());
	}

	/**
	 * When resolver is an UnknownTypeMeta, the type's full name is used instead; String.matches
	 * needs the whole text to fit the pattern.
	 */
	public static Boolean matchesPatternWith(TypeMeta type, final String pattern, final Language2 scheme, NameResolver resolver) {
		String text = null;
		if (resolver instanceof UnknownTypeMeta)
			text = type.getFullName();
		else {
			text = resolver.resolveName(type);
		}

		if (text.matches(pattern)) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Calls collectReferencesFrom on each non-null field, all sharing one result list; a null set
	 * adds nothing.
	 */
	public static void collectReferences(Set<FieldMeta> references, String object, final List<FieldMeta> resultMembers) {
		if (references == null) {
			return;
		}
		Iterator iterator = references.iterator();
		while (iterator.hasNext()) {
			FieldMeta reference = (FieldMeta) iterator.next();
			if (reference != null)
				collectReferencesFrom(reference, object, resultMembers);  
		}
	}

	/**
	 * Adds and labels reference before walking the members of its type, so the list already holds
	 * it if a member cycle leads back. Members already in the list are skipped, which ends the
	 * recursion on self-referencing types. A missing type, type meta or member collection stops
	 * the walk after the first add.
	 */
	public static void collectReferencesFrom(FieldMeta reference, String object, final List<FieldMeta> resultMembers) {
		addReference(reference, object, resultMembers);
		TypeRef type = reference.getType();
		if (type == null) {
			return;
		}
		TypeMeta ref = type.getTypeMeta();
		if (ref == null) {
			return;
		}
		Collection refMembers = ref.getSymbolValues();
		if (refMembers == null) {
			return;
		}
		for (FieldMeta member : (Collection<FieldMeta>)refMembers)
		{
			if (isCollected(member, resultMembers)) {
				//回调循环引用
			} else {
				if (type != null) {
					TypeMeta referencedType = type.getTypeMeta();
					if (referencedType != null) {
						Collection refRefMembers = referencedType.getSymbolValues();
						if ((refRefMembers != null) && (refRefMembers.size() > 0))
							collectReferencesFrom(member, object, resultMembers);  
						else
							addReference(member, object, resultMembers);
					}
				}
			}
		}
	}

	/**
	 * Has no duplicate check of its own; callers use isCollected for that.
	 */
	public static void addReference(FieldMeta reference, String object, final List<FieldMeta> resultMembers)
	{
		resultMembers.add(reference);
		setMarker(reference, object);
	}

	public static boolean isCollected(FieldMeta member, List<FieldMeta> members) {
		return members.contains(member);
	}

	/**
	 * Returns the label names on the node that start with prefix, with the prefix removed. For
	 * example, prefix "t:" with labels "t:sql", "t:" and "x" gives ["sql"].
	 */
	public static List<String> getChildNamesWithPrefix(Language labeledNode, String prefix) {
		List<String> result = new ArrayList<String>();
		if ((labeledNode == null) || (StringUtils.isBlank(prefix)))
		{
			return result;
		}
		LabelSet labelSet = AnalysisEngine.getInstance().getDependencyTracker().evaluateUnknown(labeledNode);
		if (labelSet == null)
		{
			return result;
		}
		Iterator iterator = labelSet.iterator();
		while (iterator.hasNext()) {
			LabelBinding binding = (LabelBinding)iterator.next();
			String name = binding.getName();

			if (name.indexOf(prefix) != 0) {
				continue;
			}
			String suffix = name.substring(prefix.length());
			if ((suffix == null) || (suffix.isEmpty())) {
				continue;
			}
			result.add(suffix);
		}

		return result;
	}
}
