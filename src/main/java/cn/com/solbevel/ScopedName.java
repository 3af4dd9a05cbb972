/*
 * Name in a language namespace, optionally narrowed by a scope, and interned. The factories and
 * deserialization all pass through one static pool. Equality checks the namespace through its
 * matches method and compares name and scope with nulls allowed. Ordering compares namespace, then
 * name, then scope.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.TextUtils;

@SerializerAnnotation
public class ScopedName implements Serializable, Comparable {

	private static final ConcurrentMap<ScopedName,ScopedName> internPool = new ConcurrentHashMap<>();

	/**
	 * One shared EnumScope instance; all EnumScope objects compare as equal anyway.
	 */
	public static final Scope enumScope = new EnumScope();

	protected final Language2 namespace;
	protected final String name;
	protected final Scope scope;

	@Marker2
	public static ScopedName of(String name, Language2 namespace) {
		return create(name, namespace, null);
	}

	@Marker2
	public static ScopedName create(String name, Language2 namespace, Scope scope) {
		return intern(new ScopedName(name, namespace, scope));
	}

	@Marker2
	public static ScopedName intern(ScopedName nameval) {
		// create and readResolve both route through this method, so constructed and deserialized
		// names use the same pool.
		return ThreadPools.getOrPutIfAbsent(internPool, nameval, nameval);
	}

	/**
	 * Yields an empty name with no scope, which isAnonymous reports as anonymous.
	 */
	public static ScopedName of(Language2 namespace) {
		return of("", namespace);
	}

	protected ScopedName(String name, Language2 namespace, Scope scope) {
		this.namespace = namespace;

		this.name = name;
		this.scope = scope;
	}

	@Override
	public String toString() {
		return "{ " + namespace + ", " + TextUtils.quote(name) + (scope != null ? ", " + scope.toString() :
		  "") + " }";
	}

	public Language2 getNamespace() {
		return namespace;
	}

	public String getFullName() {
		return namespace.getFullName();
	}

	public String getName() {
		return name;
	}

	public Scope getScope() {
		return scope;
	}

	public boolean isAnonymous() {
		return name.isEmpty();
	}

	@SuppressWarnings({ "RedundantIfStatement" })
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ScopedName)) return false;

		final ScopedName that = (ScopedName)o;

		if (!namespace.matches(that.namespace)) {
			return false;
		}

		{
			if (name != null ? !name.equals(that.name) : that.name != null) {
				return false;
			}
		}

		if (scope != null ? !scope.equals(that.scope) : that.scope != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Only name and scope feed the hash. Leaving the namespace out lets names whose namespaces
		// merely match, rather than being equal, still hash alike.
		HashBuilder hb = new HashBuilder(41, 29);
		hb.append(name);
		hb.append(scope);
		return hb.getHash();
	}

	public int compareWith(@NotNull ScopedName o) {
		if (this == o) {
			return 0;
		}

		int comp;
		// Namespace decides the order first, then name, then scope.
		if ((comp = CompareUtils.compare(namespace, o.namespace, 1)) != 0) {
			return comp;
		}
		if ((comp = CompareUtils.compare(name, o.name, 1)) != 0) {
			return comp;
		}
		if ((comp = CompareUtils.compare(scope, o.scope, 1)) != 0) {
			return comp;
		}
		return 0;
	}

	/**
	 * A deserialized copy is replaced by the pooled instance.
	 */
	private Object readResolve() {
		return intern(this);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((ScopedName)o);
	}
}
