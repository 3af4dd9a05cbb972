/*
 * Matches a function against optional patterns for package, class, method name, parameter types
 * and return type; a null matcher leaves that part unchecked. matches hands over to matchesMethod,
 * which tests name, parameters and return type, then the owner's class or package. equals,
 * hashCode and compareWith all use these five matchers, and compareWith first orders by class name
 * so different filter kinds are not compared field by field.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 方法匹配器。
 * 
 *
 */
public class MethodPattern extends SpringMvcAnalyzer implements ContextFilter {

	/**
	 * 包名的匹配。
	 */
	protected StringMatcher packageMatcher = null;

	/**
	 * 类型名匹配。
	 */
	protected StringMatcher classMatcher = null;

	/**
	 * 方法匹配。
	 */
	protected StringMatcher nameMatcher = null;

	/**
	 * 参数匹配。
	 */
	private StringMatcher[] paramMatchers = null;

	/**
	 * 返回类型匹配
	 */
	private StringMatcher returnMatcher = null;

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MethodPattern))
			return false;
		MethodPattern b = (MethodPattern) obj;
		if (CompareUtils.isEqual((Object) packageMatcher,
				(Object) b.packageMatcher)
				&& CompareUtils.isEqual((Object) classMatcher,
						(Object) b.classMatcher)
				&& CompareUtils.isEqual((Object) nameMatcher,
						(Object) b.nameMatcher)
				&& CompareUtils.isEqual((Object) paramMatchers,
						(Object) b.paramMatchers)
				&& CompareUtils.isEqual((Object) returnMatcher,
						(Object) b.returnMatcher))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(19, 37).append(packageMatcher)
				.append(classMatcher).append(nameMatcher)
				.appendArray(paramMatchers).append(returnMatcher).getHash();
	}

	public int compareWith(@NotNull final ContextFilter other) {
		if (this == other)
			return 0;

		int test;
		if ((test = CompareUtils.compare(getClass().getName(), other.getClass()
				.getName(), 1)) != 0)
			return test;

		// The cast holds because the class names compared equal above.
		MethodPattern b = (MethodPattern) other;
		if ((test = CompareUtils.compare(packageMatcher, b.packageMatcher, 1)) != 0)
			return test;
		if ((test = CompareUtils.compare(classMatcher, b.classMatcher, 1)) != 0)
			return test;
		if ((test = CompareUtils.compare(nameMatcher, b.nameMatcher, 1)) != 0)
			return test;
		if ((test = CompareUtils.compare(paramMatchers, b.paramMatchers, 1, true)) != 0)
			return test;
		if ((test = CompareUtils.compare(returnMatcher, b.returnMatcher, 1)) != 0)
			return test;
		return 0;
	}

	public MethodPattern() {
	}

	/**
	 * 构造函数。
	 * 
	 * @param packageName
	 *            包名模式。
	 * @param className
	 *            类名模式。
	 * @param methodSig
	 *            方法名模式。
	 */
	public MethodPattern(String packageName, String className,
			String methodSig, boolean caseSensitive,
			boolean paramTypeSensitive, boolean useWildcards) {
		this();

		// A null pattern string leaves its matcher null, so that part of a function is not
		// checked.
		if (packageName != null)
			setPackageMatcher(RulePatterns.compileFromString(packageName,
					!caseSensitive));
		if (className != null)
			setClassMatcher(RulePatterns.compileFromString(className,
					!caseSensitive));
		if (methodSig != null)
			setNameMatcher(RulePatterns.compileFromString(methodSig,
					!caseSensitive));
	}

	@Override
	public String toString() {
		// Each present part adds "key = value, " and the last ", " is cut off. A pattern with only
		// package P and name N prints "{ pkg = P, name = N }", and one with no parts prints "{
		// }".
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");

		if (packageMatcher != null)
			sb.append("pkg = ").append(packageMatcher).append(", ");
		if (classMatcher != null)
			sb.append("cls = ").append(classMatcher).append(", ");
		if (nameMatcher != null)
			sb.append("name = ").append(nameMatcher).append(", ");
		if (paramMatchers != null) {
			sb.append("sig = (");
			for (StringMatcher sp : paramMatchers)
				sb.append(sp).append(", ");
			// Drops the ", " after the last parameter; an empty array prints "sig = ()".
			if (paramMatchers.length > 0)
				sb.setLength(sb.length() - 2);
			sb.append("), ");
		}

		if (sb.length() > 2)
			sb.setLength(sb.length() - ", ".length());
		sb.append(" }");

		return sb.toString();
	}

	/**
	 * 设置包名匹配器。
	 * 
	 * @param packageMatcher
	 */
	public void setPackageMatcher(StringMatcher packageMatcher) {
		this.packageMatcher = packageMatcher;
	}

	/**
	 * 设置类名匹配器。
	 * 
	 * @param classMatcher
	 */
	public void setClassMatcher(StringMatcher classMatcher) {
		this.classMatcher = classMatcher;
	}

	/**
	 * 设置方法名匹配器。
	 * 
	 * @param nameMatcher
	 */
	public void setNameMatcher(StringMatcher nameMatcher) {
		this.nameMatcher = nameMatcher;
	}

	/**
	 * 设置参数匹配器。
	 * 
	 * @param paramMatchers
	 */
	public void setParamMatchers(StringMatcher[] paramMatchers) {
		this.paramMatchers = paramMatchers;
	}

	public void setReturnMatcher(StringMatcher returnMatcher) {
		this.returnMatcher = returnMatcher;
	}

	@Override
	public boolean matches(FunctionDescriptor function) {
		return matchesMethod(function);
	}

	private boolean matchesPackage(ScopedName fqn) {
		// A null matcher, or one whose text is blank, accepts any name. Otherwise a name in the
		// global namespace passes whatever the pattern, and any other name must satisfy
		// OpMatchUtil.matchesOp.
		if (packageMatcher != null && !TextUtils.isBlank(packageMatcher.toString()))
			if (fqn.getNamespace().isGlobal() || OpMatchUtil.matchesOp(
					packageMatcher, fqn))
				return true;
			else
				return false;
		return true;
	}

	private boolean matchesClass(TypeMeta type) {
		// The package is tested first, so a class-name match alone is not enough.
		if (!matchesPackage(type.getNamespace()))
			return false;

		String clsName = type.getFullName();

		// Without a class matcher, only a type with a null or empty full name passes.
		if (classMatcher == null) {
			if (clsName == null || clsName.isEmpty())
				return true;
			return false;
		}

		// For Java-like languages '$' becomes '.', so a nested class Outer$Inner is tested as
		// Outer.Inner.
		if (type.getLanguage().isJavaLike())
			return classMatcher.matches(clsName.replace(
					'$', '.'));
		else
			return classMatcher.matches(clsName);
	}

	private boolean matchesMethod(FunctionDescriptor fd) {
		// A name that does not match can still pass, but only if the function has an owner, is a
		// constructor, and the name matcher accepts the literal text "init^".
		String name = fd.getName();
		// 构造函数可按"init^"匹配
		if (nameMatcher != null && !nameMatcher.matches(name))
			if (fd.getOwner() == null
					|| !nameMatcher.matches("init^")
					|| !fd.isConstructor())
				return false;

		if (paramMatchers != null) {
			TypeRef[] paramTypes = fd.getParamTypes();

			// Hidden parameters are skipped: with one hidden parameter and two matchers,
			// paramTypes[1] and paramTypes[2] are tested. Parameters past the matcher count are
			// not tested, and a null entry accepts any type in its position.
			int offset = fd.countHiddenParams();
			for (int i = 0; i < paramMatchers.length; i++) {
				TypeRef paramType = paramTypes[i + offset];

				StringMatcher paramMat = paramMatchers[i];
				// A parameter type, like the return type below, passes if either of its two
				// getTypeName spellings matches.
				if (paramMat != null)
					if (!paramMat.matches(getTypeName(paramType))
							&& !paramMat.matches(getTypeName(paramType,
									true)))
						return false;
			}
		}

		if (returnMatcher != null)
			if (!returnMatcher.matches(getTypeName(fd
					.getMethodType()))
					&& !returnMatcher.matches(getTypeName(
							fd.getMethodType(), true)))
				return false;

		TypeMeta owner = fd.getOwner();
		// A function without an owner fails here even when all the matchers above passed or are
		// null.
		if (owner == null)
			return false;

		owner.getAncestors();
		int i = 0;
		// With a class matcher, matchesClass tests the package as well. Without one, only the
		// package is tested, so the empty-name rule in matchesClass is not reached from this call.
		if (classMatcher != null)
			return matchesClass(owner);
		return matchesPackage(owner.getNamespace());
	}

	@Override
	public int compareTo(final Object obj) {
		return compareWith((ContextFilter) obj);
	}
}
