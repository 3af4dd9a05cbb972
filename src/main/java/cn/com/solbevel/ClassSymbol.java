/*
 * A symbol for one class in a ClassPool-backed symbol table, with its names, dialect, modifiers,
 * supertypes, fields and methods. ensureLoaded builds the three tables lazily from the SourceClass
 * referent. Supertypes are found by pool.lookupClass on the extends and implements entries.
 * Methods are built by TypeFactory, grouped by name and registered with the pool. Fields are built
 * from field declarations and indexed in the pool. Lookups load first, then walk the supertypes
 * recursively, with own members before inherited ones. A cyclic hierarchy is cut by leaving a
 * class with no supertypes. reset rebuilds all tables, while clearCaches only drops them.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Symbol for one class. Supertypes, methods and fields are read from the referent node on first
 * use and cached. A node-less instance starts with empty tables instead.
 */
public class ClassSymbol extends AbstractNode<SourceClass> implements ModifiableElement {
	/**
	 * Resolves supertype names and nested owners, receives every method built by initMethods, and
	 * indexes every field built by initFields.
	 */
	private final ClassPool pool;
	
	private final String packageName;
	
	private final Dialect dialect;
	
	private final String binaryName;
	
	private final String name;
	
	/**
	 * Given by the constructors only; add and removeModifiers both throw.
	 */
	protected ModifierSet modifiers = ModifierSet.EMPTY;
	
	/**
	 * Null means not yet built. ensureLoaded fills it from the referent.
	 */
	protected Map<String, MemberSymbol> fieldsByName = null;
	
	/**
	 * Maps each name to its overloads in declaration order; null means not yet built.
	 */
	protected Map<String, MethodInfo[]> methodsByName = null;
	
	/**
	 * Null means unresolved. An empty array means either no supertypes or a cyclic hierarchy.
	 */
	protected ClassSymbol[] supertypes = null;
	
	/**
	 * Set as soon as loading starts, not when it ends, and cleared only by reset.
	 */
	protected boolean initialized = false;
	
	private boolean flagged = false;
	
	public ClassSymbol(final ClassPool pool, final SourceClass node) {
		// node must not be null, because its getters are called to build the other arguments.
		this(pool, node.getName(), 
				node.getInternedName(), 
				node.getPackageName(), 
				TypeFactory.headerName(node),
				node.getHandler(), 
				node);
	}
	
	public ClassSymbol(final ClassPool pool, final String packageName,
			final Dialect dialect,
			final String binaryName, final String name, final ModifierSet modifiers) {
		// Builds a symbol with no referent, so it starts with empty tables.
		this(pool, packageName, dialect, binaryName, name, modifiers, null);
	}
	
	public ClassSymbol(final ClassPool pool, 
			final String packageName,
			final Dialect dialect,
			final String binaryName, 
			final String name, 
			final ModifierSet modifiers, 
			final SourceClass node) {
		super(node);
		this.pool = pool;
		this.packageName = packageName;
		this.dialect = dialect;
		this.binaryName = binaryName;
		this.name = name;
		this.modifiers = modifiers;
		// Without a node there is nothing to load from, so the tables are preset here.
		// ensureLoaded and resolveSupertypes then keep them and never touch the null referent.
		if(node == null) {
			this.supertypes = new ClassSymbol[0];
			this.fieldsByName = new LinkedHashMap<String, MemberSymbol>();
			this.methodsByName = new LinkedHashMap<String, MethodInfo[]>();
		}
	}
	
	public List<TypeArgument> getTypeArguments() {
		return null;
	}

	public void resetSupertypes() {
		supertypes = null;
		resolveSupertypes();
	}
	
	public void setFlagged(final boolean flagged) {
		this.flagged = flagged;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * Breadth-first walk over supertypes starting from list. The visited set stops at cycles. The
	 * result includes the starting classes themselves.
	 */
	private Set<ClassSymbol> collectReachable(List<ClassSymbol> list) {
		Set<ClassSymbol> found = new HashSet<ClassSymbol>();
		Set<ClassSymbol> visited = new HashSet<ClassSymbol>();
		Queue<ClassSymbol> work = new LinkedList<ClassSymbol>();
		// Every starting class is queued, even one already reached through another, and the
		// visited check drops the repeats.
		for(ClassSymbol e : list) {
			work.add(e);
		}
		while(!work.isEmpty()) {
			ClassSymbol e = work.remove();
			if(visited.contains(e)) continue;
			visited.add(e);
			// getSupertypes resolves each class it reaches, so this walk can trigger resolution
			// throughout the hierarchy.
			for(ClassSymbol s : e.getSupertypes()) {
				work.add(s);
			}
			found.add(e);
		}
		return found;
	}
	
	/**
	 * The result carries type arguments built from list, but takes its supertypes and member maps
	 * from e.
	 */
	private ClassSymbol createParameterized(List<TypeNode> list, ClassSymbol e) {
		List<TypeArgument> args = new ArrayList<TypeArgument>();
		for(TypeNode x : list) {
			TypeArgument arg = TypeConverter.toTypeArgument(x);
			args.add(arg);
		}
		ClassSymbol parameterized = new ParameterizedClassInfo(this,
				pool, e.getPackageName(),
				e.getDialect(),
				e.getBinaryName(),
				e.getName(),
				e.modifiers,
				e.getReferent(),
				args, e);
		return parameterized;
	}
	
	public void resolveSupertypes() {
		if(this.supertypes != null) return;
		// Set before the walk. If the hierarchy loops back here, getSupertypes on this class
		// returns this empty array instead of recursing forever.
		this.supertypes = new ClassSymbol[0];
		// Extends entries come from getFirstAnnotation and implements entries from
		// getFirstVariable. Each child is cast to TypeNode and looked up by type name, extends
		// first, which fixes the order of the supertypes array.
		ExtendsList extendsList = getReferent().getFirstAnnotation();
		ArgumentListNode implementsList = getReferent().getFirstVariable();
		List<ClassSymbol> list = new ArrayList<ClassSymbol>();
		if(extendsList != null) for(int i = 0; i < extendsList.countChildren(); i++) {
			TypeNode typeNode = (TypeNode) extendsList.getChild(i);
				list.add(pool.lookupClass(typeNode.getTypeName()));
		}
		if(implementsList != null) for(int i = 0; i < implementsList.countChildren(); i++) {
			TypeNode typeNode = (TypeNode) implementsList.getChild(i);
				list.add(pool.lookupClass(typeNode.getTypeName()));
		}
		// reachable holds the direct supertypes too, so a class that names itself counts as
		// cyclic.
		Set<ClassSymbol> reachable = collectReachable(list);
		// a cyclic hierarchy leaves the supertypes empty
		if(reachable.contains(this)) return;
		this.supertypes = list.toArray(new ClassSymbol[0]);
	}
	
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Groups the referent's method declarations by name in declaration order, so overloads share
	 * one array. Must only run while the method map is null.
	 */
	protected void initMethods() {
		if(methodsByName != null) {
			throw new IllegalStateException();
		}
		Map<String, ArrayList<MethodInfo>> staging = new LinkedHashMap<String, ArrayList<MethodInfo>>();
		for(int i = 0; i < getReferent().countChildren(); i++) {
			SyntaxNode child = getReferent().getChild(i);
			if(child instanceof MethodDeclaration) {
				MethodDeclaration methodDecl = (MethodDeclaration) child;
				MethodInfo method = TypeFactory.toMethodSymbol(pool, methodDecl);
				final ArrayList<MethodInfo> list;
				// Overloads share the key from getName and are appended in the order they are
				// declared.
				if(staging.containsKey(method.getName())) {
					list = staging.get(method.getName());
				} else {
					list = new ArrayList<MethodInfo>();
					staging.put(method.getName(), list);
				}	
				// Every declaration is registered with the pool, including repeated overloads.
				pool.addMethod(method);
				list.add(method);
			}
		}
		// The map is published only after every declaration has been staged.
		methodsByName = new LinkedHashMap<String, MethodInfo[]>();
		for(String name : staging.keySet()) {
			ArrayList<MethodInfo> list = staging.get(name);
			MethodInfo[] methods = list.toArray(new MethodInfo[list.size()]);
			methodsByName.put(name, methods);
		}
	}
	
	/**
	 * Replaces the field map. A later declaration with a repeated name overwrites the earlier one.
	 * addField's ensureLoaded call returns at once because initialized is already set.
	 */
	protected void initFields() {
		this.fieldsByName = new LinkedHashMap<String, MemberSymbol>();
		// Only direct children of the referent are scanned, so members of nested declarations are
		// not picked up here.
		for(int i = 0; i < getReferent().countChildren(); i++) {
			SyntaxNode child = getReferent().getChild(i);
			if(child instanceof FieldDeclaration) {
				FieldDeclaration decl = (FieldDeclaration) child;
				String name = decl.getIdentifier();
				TypeModel type = TypeFactory.toType(pool, decl.getType());
				MemberSymbol field = new MemberSymbol(this, name, type, decl.getHandler(), null, decl);
				// addField also makes this class the field's owner.
				addField(field);	
				pool.indexField(field, decl);
			}
		}
	}
	
	public Language2 getLanguage() {
		return getDialect().getLanguage();
	}
	
	public ClassPool getPool() {
		return pool;
	}
	
	/**
	 * Matches by name through hasSupertypeNamed, not by identity. The outer-type checks only
	 * matter for types whose getOuterType is non-null, such as AnnotatedClassInfo.
	 */
	public boolean isSubclassOf(ClassSymbol e) {
		// Loading first makes sure the supertypes exist before hasSupertypeNamed walks them.
		ensureLoaded();
		if(hasSupertypeNamed(e.getName())) return true;
		ClassSymbol owner = e.getOuterType();
		// Example: when e is nested in O, being a subclass of O is enough.
		if(owner != null && isSubclassOf(owner)) return true;
		owner = getOuterType();
		if(owner != null && owner.isSubclassOf(e)) return true;
		return false;
	}
	
	/**
	 * True for the class's own name too. The recursion ends because a cyclic hierarchy is left
	 * with no supertypes.
	 */
	public boolean hasSupertypeNamed(String name) {
		ensureLoaded();
		if(this.getName().equals(name)) return true;
		if(this.getSupertypes() == null) ensureLoaded();
		if(this.getSupertypes() == null) return false;
		for(ClassSymbol type : this.getSupertypes()) {
			if(type.hasSupertypeNamed(name)) return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		Map map = getAnnotations();
		return getName() + (map != null && !map.isEmpty() ? map.toString() : "");
	}
	
	public String getBinaryName() {
		return binaryName;
	}
	
	@Deprecated
	public String getPackageNameDeprecated() {
		return packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isNested() {
		// Nesting is detected only for languages whose support() is true, and only from a '$' in
		// the binary name.
		if(getLanguage().support() && getBinaryName().indexOf('$') >= 0) return true;
		return false;
	}
	
	/**
	 * Example: binary name Outer$Inner gives Inner. Without '$', lastIndexOf gives -1 and the
	 * whole name is returned.
	 */
	public String getSimpleName() {
		String binary = getBinaryName();
		if(getLanguage().support()) {
			return binary.substring(binary.lastIndexOf('$') + 1);
		}
		// Without language support the whole binary name serves as the simple name.
		return binary;
	}
	
	public boolean isInterface() {
		return contains(Modifier.INTERFACE);
	}
	
	public boolean isVisibleTo(String packageName) {
		return true;
	}
	
	public TypeModel getType() {
		return TypeModel.ofClass(this);
	}
	
	@Override
	public ClassSymbol getOwner() {
		if(isNested()) {
			// Example: name Outer$Inner looks up Outer.
			return pool.lookupClass(getName().substring(0, getName().lastIndexOf('$')));
		}
		return null;
	}
	
	public ClassSymbol[] getSupertypeArray() {
		return getSupertypes();
	}

	public ClassSymbol[] getSupertypes() {
		resolveSupertypes();
		return supertypes;
	}
	
	/**
	 * Cached by getAllSupertypes. clearCaches, reset and resetSupertypes do not clear it.
	 */
	private LinkedHashSet<ClassSymbol> allSupertypes = null;
	
	/**
	 * Returns this class together with all of its transitive supertypes,
	 * skipping unknown types. The result is cached.
	 */
	public Set<ClassSymbol> getAllSupertypes() {
		// Supertypes are resolved before the cache check, even when a cached result is returned.
		resolveSupertypes();
		LinkedHashSet<ClassSymbol> result = allSupertypes;
		if (result == null) {
			result = new LinkedHashSet<ClassSymbol>();
			// The class itself is added first, so it leads the set in iteration order.
			result.add(this);
			collectSupertypes(this, result);
			allSupertypes = result;
		}
		return result;
	}
	
	/**
	 * Depth first. Unknown types are left out and not descended into. Shared supertypes are walked
	 * once per path, and the set keeps one copy.
	 */
	private static void collectSupertypes(ClassSymbol e, Set<ClassSymbol> set) {
		// No visited set is kept here; the recursion ends only because a cyclic hierarchy is left
		// without supertypes.
		for(ClassSymbol t : e.getSupertypes()) {
			if(t instanceof UnknownClassInfo) continue;
			set.add(t);
			collectSupertypes(t, set);
		 }
	}
	
	public Map<String, MemberSymbol> getFieldMap() {
		ensureLoaded();
		return fieldsByName;
	}
	
	public Map<String, MethodInfo[]> getMethodMap() {
		ensureLoaded();
		return methodsByName;
	}
	
	public MemberSymbol getField(String name) {
		return findField(name, true);
	}
	
	/**
	 * Own fields shadow inherited ones. Supertypes are searched depth first in declared order, and
	 * the first hit wins. Returns null when no class has the name.
	 */
	public MemberSymbol findField(String name, boolean createIfNecessary) {
		ensureLoaded();
		// Own fields are checked before any supertype.
		if(this.getFieldMap().containsKey(name)) {
			return this.getFieldMap().get(name);
		}
		for(ClassSymbol supertype : this.getSupertypes()) {
			// Each supertype repeats the same search, own fields first, then its own supertypes.
			MemberSymbol field = supertype.findField(name, false);
			if(field != null) return field;
		}
		return null;
	}
	
	private MemberSymbol createMissingField(String name) {
		if(getPackageName().equals("__ssy__object")) {
			return null;
		}
		if(pool.findClass(name) != null) return null;
		ClassSymbol objectClazz = pool.lookupClass("__ssy__object");
		
		MemberSymbol field = new MemberSymbol(this, 
				name, 
				TypeModel.ofClass(objectClazz),
				new ModifierSet(Modifier.PUBLIC), 
				null);
		
		addField(field);
		
		return field;
	}
	
	/**
	 * Never triggers loading. Returns null until the field map exists.
	 */
	public MemberSymbol getFieldIfLoaded(String name) {
		if(fieldsByName == null) return null;
		return fieldsByName.get(name);
	}
			
	/**
	 * Replaces any field of the same name and makes this class its owner.
	 */
	public void addField(MemberSymbol field) {
		ensureLoaded();
		// put keeps the first insertion position of a replaced name in the LinkedHashMap.
		getFieldMap().put(field.getName(), field);
		field.setOwner(this);
	}
	
	public void removeField(MemberSymbol field) {
		getFieldMap().remove(field.getName());
	}
	
	public Collection<MemberSymbol> getFields() {
		ensureLoaded();
		return getFieldMap().values();
	}
	
	public MemberSymbol[] getFieldArray() {
		ensureLoaded();
		Collection<MemberSymbol> fields = getFields();
		return fields.toArray(new MemberSymbol[fields.size()]);
	}

	/**
	 * Own methods come first, then inherited ones depth first. See collectMethodsNamed for which
	 * duplicates are dropped.
	 */
	public Collection<MethodInfo> getMethodsByName(String name) {
		// The LinkedHashSet keeps the order of collection and drops duplicates that are equal by
		// equals.
		LinkedHashSet<MethodInfo> set = new LinkedHashSet<MethodInfo>();
		collectMethodsNamed(set, name);
		return set;
	}
	
	/**
	 * Return and parameter types are compared by reference. For instance methods the first
	 * parameter is skipped, so (A, int) and (B, int) count as the same method.
	 */
	private boolean isSameMethod(MethodInfo left, MethodInfo right) {
		if(!StringUtils.equals(left.getName(), right.getName())) return false;
		// Reference comparison means two equal but separate type objects count as different.
		if(left.getRawReturnType() != right.getRawReturnType()) return false;
		TypeModel[] leftArgs = left.getParameterTypes();
		TypeModel[] rightArgs = right.getParameterTypes();
		if(leftArgs.length != rightArgs.length) return false;
		// A static method never matches an instance method, even with the same parameter types.
		if(left.contains(Modifier.STATIC) != right.contains(Modifier.STATIC)) return false;
		for(int i = left.contains(Modifier.STATIC) ? 0 : 1; i < leftArgs.length; i++) {
			if(leftArgs[i] != rightArgs[i]) return false;
		}
		return true;
	}
	
	private boolean containsSameMethod(Set<MethodInfo> set, MethodInfo right) {
		for(MethodInfo left : set) {
			if(isSameMethod(left, right)) return true;
		}
		return false;
	}

	
	public Set<MethodInfo> getAllMethods() {
		LinkedHashSet<MethodInfo> set = new LinkedHashSet<MethodInfo>();
		collectAllMethods(set);
		return set;
	}
	
	/**
	 * Own methods are added before those of supertypes. In a Java interface, a method matching one
	 * already in the set is skipped, so a declaration collected earlier hides it.
	 */
	public void collectAllMethods(final Set<MethodInfo> set) {
		ensureLoaded();
		for(MethodInfo[] methods : getMethodMap().values()) {
			for(MethodInfo method : methods) {
				// Outside Java interfaces every method is added, and the set still drops
				// duplicates that are equal by equals.
				if(getLanguage() == Language2.JAVA
					&& containsSameMethod(set, method)
					&& isInterface()) {
					continue;
				}
				set.add(method);
			}
		}
		// Supertypes are visited depth first in declared order, so a type reached along two paths
		// is walked twice.
		for(ClassSymbol superclass : getSupertypes()){
			superclass.collectAllMethods(set);
		}
	}
	
	void collectMethodsNamed(Set<MethodInfo> set, String name) {
		ensureLoaded();
		MethodInfo[] found = getMethodMap().get(name);
		if(found != null) for(MethodInfo method : found) {
			if(getLanguage() == Language2.JAVA
					&& containsSameMethod(set, method)
					&& isInterface()) {
					continue;
				}
			set.add(method);
		}
		for(ClassSymbol superclass : getSupertypes()) {
			superclass.collectMethodsNamed(set, name);
		}
	}

	
	/**
	 * Ignored when a method with the same declared name and the same return type (by reference)
	 * exists, whatever its parameters. The array is replaced, not changed in place, and only an
	 * added method gets this class as owner.
	 */
	public void addMethod(MethodInfo method2) {
		ensureLoaded();
		if(getMethodMap().containsKey(method2.getName())) {
			MethodInfo[] array = getMethodMap().get(method2.getName());
			for(MethodInfo ma : array) {
				if(ma.getDeclaredName().equals(method2.getDeclaredName())
						&& ma.getRawReturnType() == method2.getRawReturnType()) {
					return;
				}
			}
			// The array is copied with one extra slot at the end, so overloads keep the order they
			// were added in.
			MethodInfo[] newList = new MethodInfo[array.length + 1];
			System.arraycopy(array, 0, newList, 0, array.length);
			newList[array.length] = method2;
			getMethodMap().put(method2.getName(), newList);
		} else {
			getMethodMap().put(method2.getName(), new MethodInfo[]{method2});
		}
		method2.setOwner(this);
	}	
	
	/**
	 * A method with this name must be in the map. Matching is by identity. An emptied array stays
	 * in the map under its name.
	 */
	public void removeMethod(MethodInfo method) {
		MethodInfo[] array = getMethodMap().get(method.getName());
		// getMethodMap loads first; the array's capacity assumes the method is present in it.
		List<MethodInfo> list = new ArrayList<MethodInfo>(array.length - 1);
		for(MethodInfo method2 : array) {
			// Compared by identity, so a separate but equal method object is kept.
			if(method2 == method) continue;
			list.add(method2);
		}
		getMethodMap().put(method.getName(), 
				list.toArray(new MethodInfo[list.size()]));

	}
	
	/**
	 * Own methods only. Always a new array, empty when no method has the name.
	 */
	public MethodInfo[] getMethodArray(String name) {
		ensureLoaded();
		ArrayList<MethodInfo> list = new ArrayList<MethodInfo>();
		MethodInfo[] array = getMethodMap().get(name);
		if(array != null) for(MethodInfo methodInfo : array) {
			list.add(methodInfo);
		}
		MethodInfo[] newarray = new MethodInfo[list.size()];
		list.toArray(newarray);
		return newarray;
	}

	public Collection<MethodInfo> getMethods() {
		ensureLoaded();
		ArrayList<MethodInfo> list = new ArrayList<MethodInfo>();
		for(MethodInfo[] values : getMethodMap().values()) {
			for(MethodInfo m : values) {
				list.add(m);
			}
		}
		return list;
	}
	
	/**
	 * Exact match: parameter types by equals, and the varargs flag must equal b. Only own methods
	 * are searched, and the first match in declaration order wins.
	 */
	public MethodInfo findMethod(String name, TypeModel[] parameterTypes, boolean b) {
		// getMethodArray loads the class and gives a copy, so nothing in the loop changes the map.
		MethodInfo[] methods = getMethodArray(name);
		arrayLoop:
		for(MethodInfo method : methods) {
			if(method.getParameterTypes().length != parameterTypes.length) continue;
			// Example: a varargs f(String[]) is skipped when b is false, even if the parameter
			// types match.
			if(method.isVarargs() != b) continue;
			for(int i = 0; i < parameterTypes.length; i++) {
				// Parameter types are compared with equals here, unlike the reference test in
				// isSameMethod.
				if(!parameterTypes[i].equals(method.getParameterTypes()[i])) continue arrayLoop;
			}
			return method;
		}
		return null;
	}

	/**
	 * initialized is set first so that calls made while loading, such as addField from initFields,
	 * return here instead of recursing. Each table is built only if still null, which keeps preset
	 * ones.
	 */
	public void ensureLoaded() {
		if(initialized) return;
		initialized = true;
		// Supertypes are built before methods and fields, and each table is built at most once per
		// load.
		if(supertypes == null) resolveSupertypes();
		if(methodsByName == null) initMethods();
		if(fieldsByName == null) initFields();
	}
	
	@Override
	public boolean contains(Modifier... modifiers) {
		// Loading runs first even though the modifiers were set at construction, so this call also
		// builds the tables.
		ensureLoaded();
		return this.modifiers.hasAll(modifiers);
	}

	@Override
	public ModifierSet getHandler() {
		ensureLoaded();
		return modifiers;
	}

	/**
	 * Modifiers are fixed at construction.
	 */
	@Override
	public void add(Modifier... newModifiers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeModifiers(Modifier... newModifiers) {
		throw new UnsupportedOperationException();
	}

	public ClassSymbol getOuterType() {
		return null;
	}
	
	public Map<String, TypeParameter> getAnnotations() {
		return null;
	}
	
	/**
	 * The annotated copy shares this class's current supertypes array but starts with empty field
	 * and method maps.
	 */
	public ClassSymbol withAnnotations(String packageName, Map annos) {
		return new AnnotatedClassInfo(this,
				pool, 
				packageName,
				getDialect(),
				getBinaryName(),
				getName(),
				modifiers, getReferent(), annos);
		
	}
	

	public void setSupertypes(ClassSymbol[] list) {
		// The array is used as given; a non-null array makes resolveSupertypes return at once and
		// skip the cycle check.
		supertypes = list;
	}
	
	public Dialect getDialect() {
		return dialect;
	}
	
	public boolean isLoaded() {
		// Also true while loading is still in progress.
		return initialized;
	}
	
	/**
	 * clearCaches must run before ensureLoaded, since initMethods throws while the method map is
	 * still set.
	 */
	public void reset() {
		// initialized is cleared first, or ensureLoaded would return at once.
		initialized = false;
		clearCaches();
		ensureLoaded();
	}

	/**
	 * Does not reset initialized. After a bare call, ensureLoaded does nothing and the maps stay
	 * null until reset, though getSupertypes still rebuilds the supertypes.
	 */
	public void clearCaches() {
		this.fieldsByName = null;
		this.methodsByName = null;
		// A null array lets the next getSupertypes resolve the supertypes again from the referent.
		this.supertypes = null;
	}
	
	
	
}
