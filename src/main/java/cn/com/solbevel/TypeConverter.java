package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TypeConverter {

	/**
	 * Goes through the TypeNode form, so the pool resolves the type from the node rather than from
	 * the argument itself.
	 */
	public static TypeModel toTypeModel(ClassPool pool,TypeArgument w) {
		TypeNode node = TypeConverter.toTypeNode(w);
		return  TypeFactory.toType(pool, node);
	}
	
	public static List<MethodSignature> toMethodSignatures(Collection<MethodInfo> list) {
		List<MethodSignature> result = new ArrayList<MethodSignature>();
		for (MethodInfo m : list) {
			result.add(toMethodSignature(m));
		}
		return result;
	}
	
	/**
	 * True only when the enclosing class name contains '$'. A method with no declaration or no
	 * enclosing class counts as not inner.
	 */
	private static boolean isInnerClassMethod(MethodInfo m) {
		MethodDeclaration decl = m.getReferent();
		if (decl != null) {
			SourceClass rm = decl.getEnclosingMethod();
			if (rm != null && rm.getName().contains("$")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The scope is the owner's package name, or null for a method without an owner. Type arguments
	 * start empty, and type variables are copied in the method map's iteration order.
	 */
	public static MethodSignature toMethodSignature(MethodInfo m) {
		MethodInfo mm = m;
		ClassSymbol type = mm.getOwner();
		TypeArgument scope = null;
		if (type != null) {
			scope = TypeArgument.of(type.getPackageName());
		}
		
		Map<?, TypeParameter> typeVars = mm.getTypeVariables();
		List<TypeArgument> parameterTypes = new ArrayList<TypeArgument>();
		for (TypeModel tt : mm.getParameterTypes()) {
			parameterTypes.add(tt.toArgument());
		}
		List<TypeArgument> typeArgs = new ArrayList<TypeArgument>();
		MethodSignature method = new MethodSignature(m.getDeclaredName(),
				scope,
				m.getRawReturnType().toArgument(), parameterTypes, typeArgs, 
				new ArrayList(typeVars.values()), 
				m.isStaticContext(), 
				m.isVarargs());
		return method;
	}
	
	
	/**
	 * Converts a type argument to a type node. Arguments already present in
	 * {@code visited} become java.lang.Object, so that recursive types such as
	 * Map<Thread, List<Thread>> do not loop.
	 * 
	 * @param visited
	 * @param w
	 * @return
	 */
	public static TypeNode toTypeNode(IdentityHashMap<TypeArgument, Boolean> visited,
			TypeArgument w) {
			TypeNode node = new TypeNode();
			// Causes an infinite loop, bail out now.
			if (visited.containsKey(w)) {
				node.setTypeName("java.lang.Object");
				return node;
			}

			// The wildcard kind is set only when the argument has a bound. Otherwise the node
			// keeps its default kind.
			if (w.hasBound()) {
				switch (w.getBoundKind()) {
				case NORMAL:
					node.setWildcardKind(BoundKind.NORMAL);
					break;
				case EXTENDS:
					node.setWildcardKind(BoundKind.EXTENDS);
					break;
				case SUPER:
					node.setWildcardKind(BoundKind.SUPER);
					break;
				case WILD:
					node.setWildcardKind(BoundKind.WILD);
					break;
				}
			}
			// A WILD argument gets no name and no resolved type, only its array dimensions. An
			// argument with methods also gets neither.
			if (w.getBoundKind() != BoundKind.WILD) {
				if (w.isVariable()) {
					node.setQualified(true);
					node.setTypeName(w.getName());
				} else if (!w.hasMethods()) {
					// A name that DataType recognises becomes a resolved type. Any other name is
					// kept as a name at pointer level 1.
					DataType type = DataType.fromName(w.getName());
					if (type != null) {
						node.setResolvedType(type);
					} else {
						node.setTypeName(w.getName());
						node.setPointerLevel(1);
					}
				}
			}
			IdentityHashMap<TypeArgument, Boolean> visitedNew =
				new IdentityHashMap<TypeArgument, Boolean>();
			visitedNew.putAll(visited);
			// add the newly encountered name
			visitedNew.put(w, true);
			node.setArrayDimensions(w.getArrayDimension());
			return node;
		}
		
	/**
	 * Starts with an empty visited set, so the top-level argument is never replaced by Object.
	 */
	public static TypeNode toTypeNode(
			TypeArgument w) {
		return toTypeNode(new IdentityHashMap<TypeArgument, Boolean>(), w);
	}

	/**
	 * Converts from a TypeNode to an equivalent TypeArgument. That is, the
	 * resulting argument will contain the same information as the given node.
	 * 
	 * @param node
	 *            The node to convert.
	 * @return A TypeArgument corresponding to the node.
	 */
	public static TypeArgument toTypeArgument(TypeNode node) {
		TypeArgument result = null;
		BoundKind kind = BoundKind.NORMAL;
		switch (node.getWildcardKind()) {
		case NORMAL:
			kind = BoundKind.NORMAL;
			break;
		case EXTENDS:
			kind = BoundKind.EXTENDS;
			break;
		case SUPER:
			kind = BoundKind.SUPER;
			break;
		case WILD:
			kind = BoundKind.WILD;
			break;
		}

		// Order matters here. A qualified node becomes a type variable even when it also has a
		// resolved type.
		if (node.isQualified()) {
			result = TypeArgument.ofVariable(node.getTypeName());
		} else if (node.hasResolvedType()) {
			result = TypeArgument.of(node.getResolvedType().getText());
		} else {
			// The node's own type arguments are not carried over, so the parameterized result
			// always has an empty argument list.
			List<TypeArgument> typeArguments = new ArrayList<TypeArgument>();
			if (node.getWildcardKind() != BoundKind.WILD)
				result = TypeArgument.ofParameterized(node.getTypeName(),
						typeArguments);
			else result = TypeArgument.wildcard();
		}

		result.setArrayDimension(node.getArrayDimensions());
		// Finally, add the specified bound type (default: NORMAL).
		return TypeArgument.withBoundKind(result, kind);
	}

	/**
	 * Pairs the class's type parameters with w's arguments by position, in the parameters'
	 * iteration order. If there are arguments but the counts differ, the map stays empty.
	 */
	public static Map<TypeArgument, TypeArgument> typeParamMap(ClassPool pool,TypeArgument w) {
		Map<TypeArgument, TypeArgument> result = new LinkedHashMap<TypeArgument, TypeArgument>();
		ClassSymbol symbol = pool.lookupClass(w.getName());
		List<TypeArgument> typeArgs = w.getTypeArguments();
		Map<String, TypeParameter> annotations = symbol.getAnnotations();
		if (!typeArgs.isEmpty() && annotations != null && (typeArgs.size() == annotations.size())) {
			int i = 0;
			for (Map.Entry<String, TypeParameter> e : annotations.entrySet()) {
				result.put(TypeArgument.ofVariable(e.getKey()),
						typeArgs.get(i));
				i++;
			}
		}
		// if we have raw-typed arguments, then resolve to the upper-bound of
		// the target parameters.
		if (typeArgs.isEmpty() && annotations!= null && !annotations.isEmpty()) {
			for (Map.Entry<String, TypeParameter> e : annotations.entrySet()) {
				result.put(TypeArgument.ofVariable(e.getKey()),
					e.getValue().getBounds().get(0));
			}
			// Keys stay the parameter names, and each value becomes a fresh '@' variable holding
			// the bound. For example, T extends Comparable<T> gives T -> @a, where @a is
			// Comparable<@a>.
			result = freshenKeys(result);
		}
		return result;
	}

	/**
	 * The set of all super-types
	 * 
	 * @param pool
	 *          The classes to look up in.
	 * @param w
	 *          The input argument
	 * @return All super-types of <code>w</code>, with its type arguments substituted.
	 */
	public static Set<TypeArgument> collectSuperTypes(ClassPool pool,TypeArgument w) {

		// Each super-type is added before its own super-types, so the set is in depth-first order.
		// The LinkedHashSet drops repeats reached through several paths.
		ClassSymbol base = pool.lookupClass(w.getName());
		Map<TypeArgument, TypeArgument> typeMap = typeParamMap(pool,w);
		ClassSymbol[] supers = base.getSupertypes();

		Set<TypeArgument> result = new LinkedHashSet<TypeArgument>();
		for (ClassSymbol symTmp : supers) {
			TypeArgument baseType = symTmp.getType().toArgument();
			List<TypeArgument> typeArgs = new ArrayList<TypeArgument>();

			List<TypeArgument> rawArgs = symTmp.getTypeArguments();
			if (rawArgs != null) {
				for (TypeArgument arg : rawArgs) {
					typeArgs.add(arg.substitute(typeMap));
				}
			} else if ("java.lang.Enum".equals(baseType.getName())) {
				typeArgs.add(w);
			}
			TypeArgument sub = TypeArgument.withTypeArguments(baseType, typeArgs);
			result.add(sub);
			result.addAll(collectSuperTypes(pool,sub));
		}

		return result;
	}

	public static Set<TypeArgument> collectSupertypesRaw(ClassPool pool,TypeArgument w) {
		
		ClassSymbol base = pool.lookupClass(w.getName());
		Map<TypeArgument, TypeArgument> typeMap = typeParamMap(pool,w);
		ClassSymbol[] supers = base.getSupertypes();

		Set<TypeArgument> result = new LinkedHashSet<TypeArgument>();
		for (ClassSymbol symTmp : supers) {
			TypeArgument baseType = symTmp.getType().toArgument();
			List<TypeArgument> typeArgs = new ArrayList<TypeArgument>();

			List<TypeArgument> rawArgs = symTmp.getTypeArguments();
			if (rawArgs != null) {
				// When w is raw and the super-type has arguments, the super-type is kept raw
				// rather than substituted with bounds.
				boolean isRawResolution = w.getTypeArguments().isEmpty()
					&& !rawArgs.isEmpty();
				if (!isRawResolution) {
					for (TypeArgument arg : rawArgs) {
						typeArgs.add(arg.substitute(typeMap));
					}
				}
			} else if ("java.lang.Enum".equals(baseType.getName())) {
				typeArgs.add(w);
			}
			TypeArgument sub = TypeArgument.withTypeArguments(baseType, typeArgs);
			result.add(sub);
			result.addAll(collectSupertypesRaw(pool,sub));
		}

		return result;
	}

	/**
	 * names must be at least as long as args. Extra names are ignored.
	 */
	private static Map<TypeArgument, TypeArgument> pairNames(List<String> names,List<TypeArgument> args){
		Map<TypeArgument, TypeArgument> result = new LinkedHashMap<TypeArgument, TypeArgument>();
		for (int i = 0; i < args.size(); i++) {
			TypeArgument w = args.get(i);
			result.put(TypeArgument.ofVariable(names.get(i)), w);
		}
		return result;
	}
	/**
	 * Pairs by position without checking counts and never falls back to bounds, unlike
	 * typeParamMap(pool, w).
	 */
	private static Map<TypeArgument, TypeArgument> typeParamMapOf(ClassPool pool,TypeArgument w) {
		ClassSymbol s = pool.lookupClass(w.getName());
		if (s.getAnnotations()!=null)
			return pairNames(new ArrayList<String>(s.getAnnotations().keySet()),w.getTypeArguments());
		return new LinkedHashMap<TypeArgument, TypeArgument>();
	}

	/**
	 * Returns a view backed by list. A start greater than the size throws.
	 */
	static <R> List<R> subListFrom(int start, List<R> list) {
		return list.subList(start, list.size());
	}
	public static List<MethodSignature> findMethods(ClassPool pool,
			TypeArgument w, String name) {
		ClassSymbol s = pool.lookupClass(w.getName());
		List<MethodSignature> unbounds =
			toMethodSignatures(s.getMethodsByName(name));

		// typeMap binds the class's parameters to their first bounds, and typeArgMap binds them to
		// w's actual arguments. Each result uses the actual arguments and keeps the bound-based
		// form as its original.
		final Map<TypeArgument, TypeArgument> typeMap =
			typeParamMap(s);
		final Map<TypeArgument, TypeArgument> typeArgMap =
			typeParamMapOf(pool,w);

		List<MethodSignature> result = new ArrayList<MethodSignature>();
		for (MethodSignature sig : unbounds) {
			MethodSignature subbedArgs = sig.substitute(typeArgMap);
			subbedArgs.setOriginal(sig.substitute(typeMap));
			result.add(subbedArgs);
		}
		return result;
	}

	/**
	 * Builds the signature of {@code m} with the type arguments of {@code w}
	 * substituted; the first parameter is dropped.
	 * 
	 * @param pool
	 *          The classes to look up in.
	 * @param w
	 *          The type whose arguments are substituted.
	 * @param m
	 *          The method to convert.
	 * @return The signature of the method.
	 */
	private static MethodSignature toSignature(ClassPool pool,TypeArgument w,MethodInfo m) {

	
		// Only a whole return or parameter type equal to a key is replaced. Variables nested
		// inside, as in List<T>, stay as they are.
		Map<TypeArgument, TypeArgument> typeArgMap =
			typeParamMapOf(pool,w);

		MethodSignature method = new MethodSignature();
		method.setName(m.getName());
		TypeArgument returnType = m.getRawReturnType().toArgument();
		if (typeArgMap.containsKey(returnType))
			method.setReturnType(typeArgMap.get(returnType));
		else
			method.setReturnType(returnType);

		List<TypeArgument> parameterTypes = new ArrayList<TypeArgument>();
		for (TypeModel pType : m.getParameterTypes()) {
			TypeArgument pType0 = pType.toArgument();
			if (typeArgMap.containsKey(pType0))
				parameterTypes.add(typeArgMap.get(pType0));
			else
				parameterTypes.add(pType0);
		}

		// A method with no parameters throws here, because subList(1, 0) has start greater than
		// end.
		method.setParameterTypes(subListFrom(1, parameterTypes));
		return method;
	}

	/**
	 * Returns the first abstract method of the class of {@code w}.
	 * 
	 * @param pool
	 *          The classes to look up in.
	 * @param w
	 *          The type on which we are looking up the method.
	 * @return The first <b>abstract</b> method, or null
	 */
	private static MethodSignature findImplementation(ClassPool pool,TypeArgument w) {
		ClassSymbol s = pool.lookupClass(w.getName());
		// The first match in getMethods order wins.
		for (MethodInfo m : s.getMethods()) {
			if (isAbstractCandidate(m)) {
				return toSignature(pool,w,m);
			}
		}
		return null;
	}

	public static boolean isAbstractCandidate(MethodInfo m) {
		if (m.isConstructor())
			return false;
		if (m.isStaticContext())
			return false;
		if (!m.contains(Modifier.ABSTRACT))
			return false;
		if (isExcluded(m))
			return false;
		// A method with this name is never a candidate, even when it is abstract.
		if (m.getName().equals("__SSY__instance_inits"))
			return false;
		return true;
	}

	private static boolean isExcluded(MethodInfo m) {
		return false;
	}

	/**
	 * Finds the first abstract method of {@code w} or, failing that, of one of
	 * its super-types.
	 * 
	 * @param p
	 *          The classes to look up in.
	 * @param w
	 *          The type to search.
	 * @return The abstract method found, or null
	 */
	public static MethodSignature findAbstractMethod(ClassPool p,
		TypeArgument w) {
		MethodSignature result = findImplementation(p, w);
		if (result == null) {
			// Super-types are tried in collectSuperTypes order, depth first from w.
			for (TypeArgument superType : collectSuperTypes(p,w)) {
				result = findImplementation(p, superType);
				if (result != null)
					return result;
			}
		}
		return result;
	}
	
	/**
	 * Uses the first bound of each type parameter, so a parameter with no bounds throws.
	 */
	public static TypeArgument typeOfClass(ClassSymbol cls) {
		List<TypeArgument> bounds = new ArrayList<TypeArgument>();
		for (TypeParameter typeVar : cls.getAnnotations().values()) {
			bounds.add(typeVar.getBounds().get(0));
		}
		return TypeArgument.ofParameterized(cls.getPackageName(), bounds);
	}
	
	/**
	 * w's type variables are replaced by the first bounds of its class's parameters.
	 */
	public static TypeArgument resolveWith(ClassPool pool,
			TypeArgument w) {
			Map<TypeArgument, TypeArgument> typeMap = 
				typeParamMap(pool.lookupClass(w.getName()));
			return w.substitute(typeMap);
	}

	/**
	 * Maps each type parameter of {@code cls} to its first bound.
	 */
	private static void putTypeParams(Map<TypeArgument, TypeArgument> map,ClassSymbol cls) {
		// When several classes are merged, a later parameter with the same name overwrites the
		// earlier entry.
		for (TypeParameter typeVar : cls.getAnnotations().values()) {
			map.put(TypeArgument.ofVariable(typeVar.getName()),
				typeVar.getBounds().get(0));
		}
	}
	
	public static Map<TypeArgument, TypeArgument> typeParamMap(ClassSymbol cls) {
		LinkedHashMap<TypeArgument, TypeArgument> result =
			new LinkedHashMap<TypeArgument, TypeArgument>();
			putTypeParams(result, cls);
			return result;
	}

	public static Map<TypeArgument, TypeArgument> typeParamMap(Collection<ClassSymbol> classes) {
		LinkedHashMap<TypeArgument, TypeArgument> result =
				new LinkedHashMap<TypeArgument, TypeArgument>();
		for (ClassSymbol cls : classes)  {
			putTypeParams(result, cls);			
		}
		return result;
	}

	/**
	 * Converts from a method symbol to a type-resolution map that can inline
	 * type-variables.
	 * 
	 * @param m
	 *          The method whose type variables we want to resolve.
	 * @return A map to inline through a substitution call.
	 */
	public static Map<TypeArgument, TypeArgument> typeParamMapOf(MethodInfo m) {
		Map<TypeArgument, TypeArgument> result = new LinkedHashMap<TypeArgument, TypeArgument>();
		MethodInfo sym = m;
		for (TypeParameter t : sym.getTypeVariables().values()) {
			result.put(TypeArgument.ofVariable(t.getName()),
				t.getBounds().get(0));
		}
		
		return result;
	}
	
	
	/**
	 * Maps each key of the given map to a fresh type variable, whose value is
	 * the input value with the fresh variables substituted.
	 * 
	 * @param input
	 *          The key-value pair to convert.
	 * @return The map of freshened keys.
	 */
	public static Map<TypeArgument, TypeArgument> freshenKeys(
			Map<TypeArgument, TypeArgument> input) {
			// The values are built in two passes, so every fresh variable exists before any of
			// them is filled. assignFrom changes the fresh variable in place. For example, {T ->
			// Comparable<T>} yields {T -> @a} with @a = Comparable<@a>.
			Map<TypeArgument, TypeArgument> typeMap =
				new LinkedHashMap<TypeArgument, TypeArgument>();
			NameGenerator fresh = new NameGenerator();
			for (TypeArgument arg : input.keySet()) {
				typeMap.put(arg, TypeArgument.ofVariable(fresh.uniqueName("@")));
			}
			// Substitute the fresh variables into the values
			Map<TypeArgument, TypeArgument> vals =
				new LinkedHashMap<TypeArgument, TypeArgument>();
			for (TypeArgument arg : typeMap.keySet()) {
				vals.put(arg, input.get(arg).substitute(typeMap));
			}
			for (TypeArgument arg : typeMap.keySet()) {
				typeMap.get(arg).assignFrom(vals.get(arg));
			}
			return typeMap;
		
	}
	
	public static Map<TypeArgument, TypeArgument> classTypeMap(ClassPool pool,SyntaxNode m) {
		Map<TypeArgument, TypeArgument> result =
			new LinkedHashMap<TypeArgument, TypeArgument>();
		// A member without an enclosing class yields an empty map.
		SourceClass clazz = m.getEnclosingMethod();
		if (clazz != null) {
			final ClassSymbol cls = pool.lookupClass(clazz.getName());
				result.putAll(typeParamMap(cls));
		}
		m.getEnclosingMember();
		// Rename all names to fresh
		return freshenKeys(result);
	}
}
