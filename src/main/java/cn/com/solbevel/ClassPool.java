/*
 * Keeps the symbol tables for one language: classes, methods without an owner, weakly held
 * parameter declarations and, for COBOL only, a field index, all keyed by name in insertion order.
 * loadUnit fills them from a syntax unit in two passes. The first pass registers the class nodes,
 * where a class whose name is already known replaces the earlier one. The second pass registers
 * the parameter and method declarations. clearAll empties all four maps.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassPool {

	private Language2 language;
	private static final ClassSymbol[] EMPTY_CLASSES = new ClassSymbol[0];
	private Map<String,Reference<ParameterDeclaration>> typeDecls = new LinkedHashMap<String,Reference<ParameterDeclaration>>();
	private Map<String,Set<MemberSymbol>> fieldsByName = new LinkedHashMap<String,Set<MemberSymbol>>();
	private Map<String, ClassSymbol> classes = new LinkedHashMap<String,ClassSymbol>();
	private Map<String,MethodInfo> methods =  new LinkedHashMap<String,MethodInfo>();
	public ClassPool(Language2 language) {
		this.language = language;
	}

	public ClassSymbol lookupClass(String packageName) {
			return lookupClass(packageName,false);
	}
	
	/**
	 * A miss never yields null here, unlike findClass. It returns UnknownClassInfo.INSTANCE, or,
	 * with define set, creates and registers a public class whose names are all scopedName.
	 */
	public ClassSymbol lookupClass(String scopedName,boolean define) {
		ClassSymbol cls = this.classes.get(scopedName);
		if (cls == null) {
			if (!define)
				return UnknownClassInfo.INSTANCE;
			else {
				cls = new ClassSymbol(this, scopedName,
						Dialect.internEmpty(language), scopedName, scopedName,
						new ModifierSet(Modifier.PUBLIC));
				addClass(cls);
			} 
		}
		return cls;
	}


	/**
	 * The class of that name, or null when the pool does not hold it.
	 */
	public ClassSymbol findClass(String name) {
		return classes.get(name);
	}

	public boolean containsClass(String packageName) {
		return classes.containsKey(packageName);
	}
	/**
	 * This and getClassValues both return the map's live values view, so later adds and removes
	 * show through it.
	 */
	public Collection<ClassSymbol> getClasses() {
		return classes.values();
	}
	
	public Collection<ClassSymbol> getClassValues() {
		return classes.values();
	}
	
	public void addClass(ClassSymbol cls) {
		
		ClassSymbol previous;
		// Classes are keyed by package name, so adding one with a known key replaces the earlier
		// entry.
		if ((previous = classes.put(cls.getPackageName(), cls)) != null) {//add the class info to current compilation;
			if (previous.getReferent() != cls.getReferent()) {
			}
		}
	}

	public void removeClass(ClassSymbol cls) {
		classes.remove(cls.getPackageName());
	}
	
	public MethodInfo getMethod(String sym) {
		return methods.get(sym);
	}

	public synchronized Collection<MethodInfo> getMethods() {
		return methods.values();
	}
	/**
	 * Only methods with no owner and a declared name are kept. Because they are keyed by declared
	 * name, a later method of the same name replaces the earlier one.
	 */
	public void addMethod(MethodInfo m) {
		if (m.getOwner() != null) {
			return;
		}
		if (m.getDeclaredName() == null) {
			return;
		}
		MethodInfo previous;
		if ((previous = methods.put(m.getDeclaredName(), m)) != null) {
			if (previous.getReferent() != m.getReferent()) {
			}
		}
	}
	
	public synchronized void removeMethod(MethodInfo sym) {
		this.methods.remove(sym.getDeclaredName());
	}
	/**
	 * For any language but COBOL this does nothing. Otherwise the symbol joins the set kept under
	 * its name, and that set is created on first use.
	 */
	public void indexField(MemberSymbol sym, FieldDeclaration fd) {//create the COBOL field index
		if (language != Language2.COBOL) {
			return;
		}
		Set<MemberSymbol> syms = fieldsByName.get(sym.getName());
		if (syms == null) {
			fieldsByName.put(sym.getName(), syms = new CompactSet<MemberSymbol>());
		}
		syms.add(sym);
	}

	private LinkedHashMap<String,TypeParameter> newTypeParamMap(SourceClass now){
		return new LinkedHashMap<String,TypeParameter>();
	}
	public void loadUnit(SyntaxCompilationUnit from,boolean isMainPass) {
		List<ClassSymbol> result = new LinkedList<ClassSymbol>();
		List<ClassSymbol> toRemove = new LinkedList<ClassSymbol>();
		Iterator<SyntaxNode> iterator = from.childIterator();
		while(iterator.hasNext()) {
			SyntaxNode next = iterator.next();
			if (next instanceof SourceClass) {
				SourceClass now = (SourceClass) next;
				LinkedHashMap<String,TypeParameter> annotations = newTypeParamMap(now);
				ClassSymbol s = new NestedScope(this,this,now, annotations);
				ClassSymbol newer = null;
				// containsClass is checked first, so newer stays null rather than UnknownClassInfo
				// when the name is new.
				if (containsClass(s.getPackageName()))//a class of the same name is already known;
					newer = lookupClass(s.getPackageName());
				if (newer != null) {
					removeClass(newer);// if they have the same name, replace with the latter one;
					if (isMainPass
							&& language == Language2.ACTIONSCRIPT) {
						// Replaced classes are kept only on the main pass for ACTIONSCRIPT, to
						// feed the member merge below.
						toRemove.add(newer);
					}
				}
				addClass(s);
				if (isMainPass) {
					result.add(s);
				}
			}
		}
		// Loading starts only once every class of the unit is in the pool.
		for (ClassSymbol s : result) {
			s.ensureLoaded();//load the class infos;
		}
		for (ClassSymbol toR : toRemove) {//copy members the replacing class lacks;
			ClassSymbol imp = classes.get(toR.getPackageName());
			for (MethodInfo m : toR.getMethods()) {
				// A method is copied only if the new class has no method of that name at all. For
				// example, if the new class declares foo(int) and the old one had foo() and bar(),
				// only bar is copied.
				MethodInfo[] localM = imp.getMethodArray(m.getName());
				// keep our local method if it exists.
				if (localM == null || localM.length == 0) {
					imp.addMethod(m);
				}
			}
			for (MemberSymbol f : toR.getFields()) {
				MemberSymbol  fld = imp.getFieldIfLoaded(f.getName());
				if (fld == null)
					imp.addField(f);
			}
		}
		Iterator<SyntaxNode> itr = from.childIterator();
		while(itr.hasNext()) {
			SyntaxNode next = itr.next();
			if (next instanceof ParameterDeclaration && 
					!((ParameterDeclaration)next).containsModifiers(Modifier.STATIC)) {
				// Held weakly, so the entry can read null once its declaration is no longer
				// referenced elsewhere.
				typeDecls.put(((ParameterDeclaration) next).getName(),new WeakReference<ParameterDeclaration>((ParameterDeclaration) next));
			} else if (next instanceof MethodDeclaration) {
				MethodDeclaration decl_ = (MethodDeclaration) next;
				// Skip methods that already have a symbol.
				MethodInfo symbol = methods.get(decl_.getDisplayName());
				if (symbol != null) {
					continue;
				} else {
					// New method, so build its symbol
					MethodInfo builtSym = TypeFactory.toMethodSymbol(this, decl_);
					addMethod(builtSym);
				}
			}
		}
	}
	
	public MethodInfo addMethodFrom(MethodDeclaration m) {
		MethodInfo ms = TypeFactory.toMethodSymbol(this, m);
		addMethod(ms);
		return ms;
	}

	public ParameterDeclaration findTypeDecl(String name) {
		Reference<ParameterDeclaration> ref = typeDecls.get(name);
		// A key whose referent was cleared returns null here without falling back to the scan.
		if (ref != null) return ref.get();
		for (Reference<ParameterDeclaration> val : typeDecls.values()) {
			if (val == null || val.get() == null) continue;
			String debug = val.get().getOriginalName();
			if (debug != null && debug.equals(name)) {
				
				return val.get();
			}
		}
		return null;
	}

	/**
	 * Returns null when nothing is indexed under the name, which is always the case outside COBOL;
	 * otherwise returns the stored set itself.
	 */
	public Set<MemberSymbol> getFieldsNamed(String name) {
		Set<MemberSymbol> fields = fieldsByName.get(name);
		return fields;
	}
	
	public SourceClass sourceClassOf(ClassSymbol symbol) {
		return symbol.getReferent();
	}
	
	public FieldDeclaration fieldDeclOf(MemberSymbol symbol) {
		return symbol.getReferent();
	}
	
	public MethodDeclaration methodDeclOf(MethodInfo symbol) {
		return symbol.getReferent();
	}

	/**
	 * @return the language
	 */
	public Language2 getLanguage() {
		return language;
	}
	/**
	 * Clears all caches.
	 */
	public void clearAll() {
		classes.clear();
		methods.clear();
		typeDecls.clear();
		fieldsByName.clear();
	}
}
