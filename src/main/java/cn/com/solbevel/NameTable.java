/*
 * Keeps the symbols of an analysed program (type metadata, function descriptors, builtin functions
 * and storage descriptors) in maps keyed by language namespace, plus two static slots for shared
 * SymbolRegistry objects. Types enter through addType into up to three indexes, and functions
 * through addFun into per-namespace overload lists, with findFuns building a by-name index on
 * first use. Builtins sit in their own map, and lookupFuns puts them in front of user functions.
 * resolveNamespace maps each language to one canonical constant, and the type and function maps
 * are read and written under that key. Type writes lock typeLock; function and builtin access
 * locks funLock.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import cn.com.solbevel.util.PlatformCheck;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameTable
  implements Serializable {
  /**
   * Filled lazily by initPrimaryContext or directly by setPrimaryContext. logTypes dereferences it
   * without a check, so it needs one of those calls first.
   */
  private static SymbolRegistry primaryContext = null;
  private static SymbolRegistry secondaryContext = null;

  /**
   * Set to false by the constructor; this class only reads or writes it through the two accessors
   * below.
   */
  private boolean enabled;

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Canonical namespace to (raw name to type). The constructor wraps the outer EnumMap in a
   * synchronized map and puts a ConcurrentHashMap under every Language2 constant. Because addType
   * uses putIfAbsent, the first type registered under a raw name keeps that slot.
   */
  protected Map<Language2, Map<String, TypeMeta>> typesByNamespace;

  /**
   * Full name to every type registered under it, across all namespaces, newest first because
   * addType prepends. It is a plain HashMap, written only inside typeLock, while findTypes reads
   * it without taking the lock.
   */
  protected HashMap<String, FluentList<TypeMeta>> typesByName = new HashMap<>();

  /**
   * Canonical namespace to (display name to types). A type is listed here only when its display
   * name differs from its raw name, newest first.
   */
  protected Map<Language2, Map<String, FluentList<TypeMeta>>> typesByAltName;

  /**
   * Plain name to descriptors. It stays null until the first findFuns call builds it from
   * getAllFuns; after that, addFun adds each new overload to it. mapFunction does not touch it.
   */
  protected KeyedMap<String, FunctionDescriptor> funsByName;

  /**
   * Canonical namespace to (unique name to overload list). The initializer runs before the
   * constructor body, which then adds an inner map for every Language2 constant before any addFun
   * call needs one.
   */
  protected EnumMap<Language2, ConcurrentHashMap<String, FluentList<FunctionDescriptor>>> funsByNamespace = new EnumMap<>(Language2.class);

  /**
   * Namespace to (unique name to builtin). Inner maps are created on demand by getBuiltins, so a
   * namespace with no builtins has no entry until first asked.
   */
  private final EnumMap<Language2, HashMap<String, NamedFunction>> builtinsByNamespace;

  /**
   * Storage descriptors keyed by (owner, name). The owner half is either a raw type name or a
   * scoped-name object, as chosen by storageOwner.
   */
  protected ConcurrentMap<Pair<Object, String>, ClassDescriptor> storage;

  /**
   * Number of types that won a new raw-name slot in addType. A duplicate raw name is not counted.
   */
  protected int typeCount;

  /**
   * Incremented on the same condition as typeCount, so it counts registrations rather than
   * distinct full names. Two types with one full name in two namespaces give 2 here but one
   * typesByName key.
   */
  protected int typeNameCount;

  /**
   * Number of new overload entries created by addFun. The constructor resets it to zero after
   * adding its placeholder functions, so those are not counted.
   */
  protected int funCount;

  /**
   * Returns the live synchronized map, not a copy. A caller that changes it changes this table,
   * and iterating it safely needs a lock on the returned map.
   */
  public Map<Language2, Map<String, TypeMeta>> getTypesByNamespace() {
    return this.typesByNamespace;
  }

  /**
   * A missing name yields the value of UnknownTypeMeta.ensureSuperTypes() rather than null. Use
   * hasType to tell a real hit from that fallback.
   */
  public TypeMeta lookupType(String name, Language2 ns) {
    // The inner map exists for every resolved namespace because of the constructor. A null name
    // would make ConcurrentHashMap.get throw NullPointerException rather than fall back.
    TypeMeta typeMeta = this.typesByNamespace.get(resolveNamespace(ns)).get(name);
    return (typeMeta == null) ? UnknownTypeMeta.ensureSuperTypes() : typeMeta;
  }

  /**
   * Like lookupType, but null for a missing name.
   */
  public TypeMeta findType(String name, Language2 ns) {
    // Same lookup path as lookupType, so a caller must handle null here.
    return this.typesByNamespace.get(resolveNamespace(ns)).get(name);
  }

  @NotNull
  public Map<String, TypeMeta> getTypes(Language2 ns) {
    // The null branch only matters if a namespace entry were missing. The unmodifiable wrapper is
    // a live view, so types added later show up in it.
    Map<String, TypeMeta> map = this.typesByNamespace.get(resolveNamespace(ns));
    return (map == null) ? Collections.<String, TypeMeta>emptyMap() : Collections.<String, TypeMeta>unmodifiableMap(map);
  }

  @NotNull
  public FluentList<TypeMeta> findTypes(String name) {
    // A hit returns the stored list itself, the one addType replaces on its next call for this
    // full name. A miss returns an empty list instead of null.
    FluentList<TypeMeta> asts = this.typesByName.get(name);
    if (asts == null) {
      return FluentArrayList.empty();
    }
    return asts;
  }

  @NotNull
  public FluentList<TypeMeta> lookupTypes(String name, Language2 ns) {
    // Both indexes are read under the one resolved key, so a type found by raw name and the types
    // found by display name come from the same namespace.
    Language2 resolved = resolveNamespace(ns);
    FluentList<TypeMeta> othersAtName = this.typesByAltName.get(resolved).get(name);
    TypeMeta typeMeta = this.typesByNamespace.get(resolved).get(name);
    // Four cases. Nothing in either index gives an empty list; only a raw-name hit gives a
    // one-element list; only display-name hits give the stored list as it is; both give the
    // raw-name type prepended. For example, if "Foo" maps to C by raw name and to [B, A] by
    // display name, the result is C followed by B and A.
    if (othersAtName == null) {
      return (typeMeta == null) ? FluentArrayList.<TypeMeta>empty() : new FluentArrayList<TypeMeta>(new TypeMeta[] { typeMeta });
    }
    if (typeMeta == null) {
      return othersAtName;
    }
    return othersAtName.prepend(typeMeta);
  }

  /**
   * Builds the name index once under funLock. getAllFuns takes the same lock again, which Java
   * monitors allow on the same thread. A descriptor that mapFunction placed under an extra key is
   * added once for each key it sits under.
   */
  public Collection<FunctionDescriptor> findFuns(String name) {
    synchronized (funLock) {
      if (this.funsByName == null) {
        this.funsByName = new KeyedMap<>();
        Collection<FunctionDescriptor> funs = getAllFuns();
        for (FunctionDescriptor fun : funs) {
          this.funsByName.add(fun.getName(), fun);
        }
      }
    }
    // Read after the lock is released. Builtins are absent, because getAllFuns reads only
    // funsByNamespace; an unknown name yields an empty list.
    Collection<FunctionDescriptor> asts = this.funsByName.getAll(name);
    return (asts == null) ? Collections.<FunctionDescriptor>emptyList() : asts;
  }

  /**
   * True only for a real raw-name registration, which is what tells a genuine lookupType result
   * from its fallback.
   */
  public boolean hasType(String name, Language2 ns) {
    return this.typesByNamespace.get(resolveNamespace(ns)).containsKey(name);
  }

  /**
   * Builds a fresh list on each call, in enum order of namespaces, without taking typeLock. Types
   * listed only under a display name, because another type won their raw name, are not included.
   */
  public Collection<TypeMeta> getAllTypes() {
    Collection<TypeMeta> result = new ArrayList<>();
    for (Map<String, TypeMeta> map : this.typesByNamespace.values()) {
      result.addAll(map.values());
    }
    return result;
  }

  /**
   * Whole update runs under typeLock, so the three indexes and both counters change together with
   * respect to other addType calls.
   */
  public void addType(TypeMeta type) {
    synchronized (typeLock) {
      Language2 ns = resolveNamespace(type.getLanguage());
      // putIfAbsent returns the type already holding this raw name, or null if this type took the
      // slot. Only in the null case do the counters and the full-name index change.
      TypeMeta original = this.typesByNamespace.get(ns).putIfAbsent(type.getRawName(), type);
      if (original == null) {
        this.typeCount++;
      }

      if (original == null) {
        // The first type under a full name gets a one-element list; later ones are prepended and
        // the result is stored back. This keeps the newest first.
        FluentList<TypeMeta> asts = this.typesByName.get(type.getFullName());
        FluentList<TypeMeta> newValue = (asts == null) ? new FluentArrayList<TypeMeta>(new TypeMeta[] { type }) : asts.prepend(type);
        this.typeNameCount++;
        this.typesByName.put(type.getFullName(), newValue);
      }
      // The display-name step runs even when the raw name was taken. For example, a second type T2
      // with an already-used raw name "a.B" and display name "B" appears only in typesByAltName,
      // in front of the first type T. getDisplayName must not return null, or equals throws.
      String altName = type.getDisplayName();
      // A display name equal to the raw name would only repeat the typesByNamespace entry, so it
      // is skipped.
      if (altName.equals(type.getRawName()))
        return;
      // Inner maps here are plain HashMaps, safe only because every write happens inside typeLock.
      FluentList<TypeMeta> asts = this.typesByAltName.get(ns).get(altName);
      FluentList<TypeMeta> newValue = (asts == null) ? new FluentArrayList<TypeMeta>(new TypeMeta[] { type }) : asts.prepend(type);
      this.typesByAltName.get(ns).put(altName, newValue);
    }
  }

  /**
   * Both locks are static, so writers on every NameTable instance serialize against each other,
   * not only within one table.
   */
  public static final Object typeLock = new Object();
  public static final Object funLock = new Object();

  /**
   * Returns the live inner map for the resolved namespace; addFun and mapFunction change it
   * directly while holding funLock.
   */
  protected Map<String, FluentList<FunctionDescriptor>> getFuns(Language2 ns) {
    return this.funsByNamespace.get(resolveNamespace(ns));
  }

  /**
   * Creates and stores an empty map the first time a namespace is asked for, so callers get a map
   * rather than null. lookupFuns calls this while already holding funLock, which is reentrant.
   */
  protected HashMap<String, NamedFunction> getBuiltins(Language2 ns) {
    ns = resolveNamespace(ns);
    synchronized (funLock) {
      HashMap<String, NamedFunction> result = this.builtinsByNamespace.get(ns);
      if (result == null) {
        result = new HashMap<>();
        this.builtinsByNamespace.put(ns, result);
      }
      return result;
    }
  }

  /**
   * Scans constants in declaration order and returns the first one that shares a namespace with
   * ns, so the earliest declared member of a group is the canonical key. If none matches, the
   * assertion fails when assertions are enabled; otherwise ns comes back unchanged. A null ns
   * throws NullPointerException at the call.
   */
  public static Language2 resolveNamespace(Language2 ns) {
    for (Language2 particular : Language2.values()) {
      if (ns.sharesNamespaceWith(particular)) {
        return particular;
      }
    }
    assert false : ("No language shares namespace with " + ns);
    return ns;
  }

  public FluentList<FunctionDescriptor> lookupFuns(Language2 ns, String name) {
    synchronized (funLock) {
      // This is null when no user function has this unique name. With no builtin either, null is
      // returned as is rather than an empty list.
      FluentList<FunctionDescriptor> result = getFuns(ns).get(name);
      NamedFunction builtin = getBuiltins(ns).get(name);
      // A builtin goes first. For example, "abs" in PLSQL with no user definition yields a
      // one-element list holding the registered builtin.
      if (builtin != null) {
        if (result == null) result = new FluentArrayList<>();
        result = result.prepend(builtin);
      }
      return result;
    }
  }

  /**
   * Walks every Language2 constant, not just the canonical ones. Constants that resolve elsewhere
   * have maps of their own that this class's writers leave empty, so nothing is counted twice.
   * Builtins are not included.
   */
  public Collection<FunctionDescriptor> getAllFuns() {
    synchronized (funLock) {
      Collection<FunctionDescriptor> result = new ArrayList<>();
      for (Language2 ns : Language2.values()) {
        for (FluentList<FunctionDescriptor> set : this.funsByNamespace.get(ns).values()) {
          result.addAll(set);
        }
      }
      return result;
    }
  }

  /**
   * Adds up the number of keys per namespace, not the number of overloads. A name with two
   * overloads counts once, and placeholder and mapFunction keys count too, so the result can
   * differ from the funCount field reported by dumpStats.
   */
  public int funCount() {
    int result = 0;
    synchronized (funLock) {
      for (Map<String, FluentList<FunctionDescriptor>> map : this.funsByNamespace.values()) {
        result += map.values().size();
      }
      return result;
    }
  }

  /**
   * Counts each descriptor with secondary metadata in every overload list. A descriptor reachable
   * under several keys through mapFunction is counted once per key.
   */
  public int countSpecialFuns() {
    int result = 0;
    synchronized (funLock) {
      for (Map<String, FluentList<FunctionDescriptor>> map : this.funsByNamespace.values()) {
        for (FluentList<FunctionDescriptor> set : map.values()) {
          for (FunctionDescriptor meta : set) {
            if (meta.hasSecondaryMeta()) {
              result++;
            }
          }
        }
      }
      return result;
    }
  }

  /**
   * Searches namespaces in EnumMap order, which is enum declaration order, and stops at the first
   * namespace holding the name. Builtins are not searched.
   */
  public FunctionDescriptor getFun(String name) {
    synchronized (funLock) {
      for (Map.Entry<Language2, ConcurrentHashMap<String, FluentList<FunctionDescriptor>>> e : this.funsByNamespace.entrySet()) {
        FluentList<FunctionDescriptor> overloads = e.getValue().get(name);
        if (overloads != null) {
          // Several overloads under one name are reported at severe level, and the head of the
          // list is still returned.
          if (overloads.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("Multiple FunMetas for ").append(name);
            for (FunctionDescriptor meta : overloads) {
              // Each overload is listed by its secondary metadata, so the log line shows which
              // variants collided.
              sb.append("\n   ").append(meta.getSecondaryMeta());
            }
            ProjectLogger.severe(sb.toString());
          }
          return overloads.get(0);
        }
      }
    }
    // A miss fails the assertion when assertions are on; otherwise callers receive null.
    assert false : ("Couldn't find FunMeta named " + name);
    return null;
  }

  /**
   * Returns the descriptor the table keeps for meta, which may be an existing one that absorbed
   * it. Callers should use the returned value rather than their argument.
   */
  public FunctionDescriptor addFun(FunctionDescriptor meta) {
    synchronized (funLock) {
      Map<String, FluentList<FunctionDescriptor>> map = getFuns(meta.getLanguage());
      FluentList<FunctionDescriptor> overloads = map.get(meta.getUniqueName());
      // First descriptor under this unique name: store a one-element list, add it to the name
      // index only if findFuns has already built that index, and count it.
      if (overloads == null) {
        map.put(meta.getUniqueName(), new FluentArrayList<FunctionDescriptor>(new FunctionDescriptor[] { meta }));
        if (this.funsByName != null) {
          this.funsByName.add(meta.getName(), meta);
        }
        this.funCount++;
        return meta;
      }
      // A descriptor without secondary metadata never becomes a separate overload. It is merged
      // into the list head, and the head is returned without counting.
      if (!meta.hasSecondaryMeta()) {
        FunctionDescriptor mainMeta = overloads.get(0);
        mainMeta.mergeFrom(meta);
        return mainMeta;
      }

      // Walks the list and stops at the first element that is equal to meta (returned as is) or
      // lacks secondary metadata (it absorbs meta and is returned). Only when neither occurs does
      // meta become a new overload.
      for (FunctionDescriptor ast : overloads) {
        if (ast.equals(meta)) {
          return ast;
        }
        if (!ast.hasSecondaryMeta()) {
          ast.mergeFrom(meta);
          return ast;
        }
      }
      // The new overload goes in front, so getFun and lookupFuns see it first, and it is indexed
      // and counted like a first descriptor.
      map.put(meta.getUniqueName(), overloads.prepend(meta));
      if (this.funsByName != null) {
        this.funsByName.add(meta.getName(), meta);
      }
      this.funCount++;
      return meta;
    }
  }

  /**
   * Points another key at a function that is kept, so that a duplicate definition's key finds it.
   */
  public void mapFunction(String key, FunctionDescriptor fun) {
    // Replaces whatever list sat at key with a one-element list, in the function's resolved
    // namespace. Neither funsByName nor funCount changes.
    synchronized (funLock) {
      getFuns(fun.getLanguage()).put(key, new FluentArrayList<FunctionDescriptor>(new FunctionDescriptor[] { fun }));
    }
  }

  /**
   * Writes four lines, each ended by the platform newline. The typesByName line shows
   * typeNameCount, a registration count rather than the number of keys in typesByName.
   */
  public void dumpStats(StringBuilder out, NumberFormat format) {
    out.append("NameTable.types: ").append(format.format(this.typeCount)).append(PlatformCheck.NEWLINE);
    out.append("NameTable.typesByName: ").append(format.format(this.typeNameCount)).append(PlatformCheck.NEWLINE);
    out.append("NameTable.funs: ").append(format.format(this.funCount)).append(PlatformCheck.NEWLINE);
    out.append("NameTable.storage: ").append(format.format(this.storage.size())).append(PlatformCheck.NEWLINE);
  }

  /**
   * Live map, so changes by callers show up in lookups and in dumpStats.
   */
  public ConcurrentMap<Pair<Object, String>, ClassDescriptor> getStorage() {
    return this.storage;
  }

  @Nullable
  public ClassDescriptor findStorageByOp(@NotNull ScopedName owner, @NotNull String name) {
    return findStorageEntry(owner, name);
  }

  @Nullable
  public ClassDescriptor findStorageByType(@NotNull TypeMeta owner, @NotNull String name) {
    return findStorageEntry(owner.getRawName(), name);
  }

  @Nullable
  ClassDescriptor findStorageEntry(@NotNull Object owner, @NotNull String name) {
    return this.storage.get(Pair.of(owner, name));
  }

  @NotNull
  public ClassDescriptor addStorage(@NotNull ClassDescriptor type) {
    return ThreadPools.getOrPutIfAbsent(this.storage,
        Pair.of(storageOwner(type), storageName(type)), type);
  }

  /**
   * The name half of every storage key.
   */
  static String storageName(ClassDescriptor type) {
    return type.getName();
  }

  // Keyed by the owning type's raw name, or by the owner scope when there is no owning type.
  static Object storageOwner(ClassDescriptor type) {
    return (type.getOwner() == null) ? type.getScopedName() : type.getOwner().getRawName();
  }

  /**
   * Null-safe, so a missing element simply counts as inactive.
   */
  public static boolean isActive(ProgramNode element) {
    return (element != null && element.isFlagged());
  }

  /**
   * Order matters. The maps exist before the loop, the loop creates each namespace's inner maps
   * before addFun needs them, counters are reset after the placeholder functions, and builtins
   * come last because getBuiltins needs builtinsByNamespace assigned.
   */
  protected NameTable() {
    this.typesByNamespace = Collections.synchronizedMap(new EnumMap<>(Language2.class));
    this.typesByAltName = new EnumMap<>(Language2.class);
    // Null makes findFuns build the name index on first use; until then addFun skips it.
    this.funsByName = null;

    this.builtinsByNamespace = new EnumMap<>(Language2.class);

    for (Language2 ns : Language2.values()) {
      this.typesByNamespace.put(ns, new ConcurrentHashMap<>());
      this.typesByAltName.put(ns, new HashMap<>());
      this.funsByNamespace.put(ns, new ConcurrentHashMap<>());
      // One placeholder function per language. addFun resolves its namespace, so languages that
      // share one land on the same "__discard" key and are combined by addFun's merge rules.
      MemberMeta memMeta = new MemberMeta(ns, "__discard", "__discard", TypeRef.ANY, new TypeRef[] {
            TypeRef.ANY }, ModifierSet.EMPTY, false);
      addFun(memMeta);
    }
    this.storage = new ConcurrentHashMap<>();
    // These resets undo the increments the placeholder addFun calls made, so the counters report
    // only later registrations.
    this.typeCount = 0;
    this.typeNameCount = 0;
    this.funCount = 0;

    // Builtins are registered only after every other field is set.
    this.enabled = false;
    registerBuiltins();
  }

  private void registerBuiltin(NamedFunction builtin) {
    // Keyed by unique name in the resolved namespace. A later put with the same key replaces the
    // earlier builtin, which can happen when two languages resolve to the same namespace.
    getBuiltins(builtin.getLanguage()).put(builtin.getUniqueName(), builtin);
  }

  /**
   * General builtins for several languages, such as type tests, casts and size queries;
   * "__instanceof" appears for Java, Apex, C#, ASPX and Swift. Each entry lands in the builtin map
   * of its own language's resolved namespace.
   */
  private static final NamedFunction[] coreBuiltins = new NamedFunction[] { new MemberMeta(Language2.CPP, "__skysyst_asm", "Assembly Code", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, false), new MemberMeta(Language2.CPP, "__skysyst_asm_use", "__skysyst_asm_use", TypeRef.OPAQUE, new TypeRef[] { TypeRef.OPAQUE }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CPP, "__skysyst_asm_def", "__skysyst_asm_def", TypeRef.OPAQUE, new TypeRef[0], ModifierSet.EMPTY, false), new MemberMeta(Language2.CPP, "__expr_unknown", "__expr_unknown", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__array_init", "__array_init", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.restricted), new MemberMeta(Language2.JAVA, "__instanceof", "instanceof", TypeRef.BOOLEAN, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.JAVA, "__synchronize", "__synchronize", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.JAVA, "~annotation", "~annotation", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, true), new MemberMeta(Language2.JAVA, "~instance~for~static~field~", "~instance~for~static~field~", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false),

        new MemberMeta(Language2.APEX, "__instanceof", "instanceof", TypeRef.BOOLEAN, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__instanceof", "is", TypeRef.BOOLEAN, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__sizeof", "sizeof", TypeRef.INT, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__stackalloc", "stackalloc", TypeRef.of(DataType.VOID).toPointer(), new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__expr_unknown", "__expr_unknown", TypeRef.OPAQUE, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.CSHARP, "__cast", "cast", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.CSHARP, "~ftfy~box~enum", "box", TypeRef.OPAQUE, new TypeRef[] { TypeRef.OPAQUE }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.CSHARP, "~annotation", "~annotation", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, true),

        new MemberMeta(Language2.ASPX, "__instanceof", "is", TypeRef.BOOLEAN, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.ASPX, "__sizeof", "sizeof", TypeRef.INT, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.ASPX, "__stackalloc", "stackalloc", TypeRef.of(DataType.VOID).toPointer(), new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, false), new MemberMeta(Language2.ASPX, "__expr_unknown", "__expr_unknown", TypeRef.OPAQUE, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, false), new MemberMeta(Language2.ASPX, "__cast", "cast", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.ASPX, "~ftfy~box~enum", "box", TypeRef.OPAQUE, new TypeRef[] { TypeRef.OPAQUE }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.ASPX, "~annotation", "~annotation", TypeRef.ANY, new TypeRef[] { TypeRef.ANY }, ModifierSet.EMPTY, true),
        new MemberMeta(Language2.CPP, "__builtin_va_arg_incr", "__builtin_va_arg_incr", TypeRef.of(DataType.VOID).toPointer(), new TypeRef[] { TypeRef.of(DataType.VOID).toPointer() }, ModifierSet.EMPTY, false, AccessScope.any), new MemberMeta(Language2.SWIFT, "__instanceof", "is", TypeRef.of(DataType.BOOLEAN), new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, false) };

  /**
   * C++ builtins, registered after coreBuiltins. A few are plain NamedFunction objects rather than
   * MemberMeta; both go through registerBuiltin the same way.
   */
  private static final NamedFunction[] vaBuiltins = new NamedFunction[] { new MemberMeta(Language2.CPP, "__va_start", "__va_start", TypeRef.ANY, new TypeRef[] { TypeRef.INT, TypeRef.INT }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "__va_copy", "__va_copy", TypeRef.ANY, new TypeRef[] { TypeRef.INT, TypeRef.INT }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "__va_arg", "__va_arg", TypeRef.INT, new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "__va_end", "__va_end", TypeRef.INT, new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "~ssy~type_info", "typeid", TypeRef.INT, new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "~ssy~runtime~sizeof", "runtime_sizeof", TypeRef.SIZE_T, new TypeRef[] { TypeRef.SIZE_T }, ModifierSet.EMPTY, true), new MemberMeta(Language2.CPP, "~ssy~dynamic~cast", "dynamic_cast", TypeRef.INT, new TypeRef[] { TypeRef.INT }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.CPP, "~ssy~cpp~some_int", "~ssy~cpp~some_int", TypeRef.INT, new TypeRef[0], ModifierSet.EMPTY, false), new NamedFunction(Language2.CPP, "~ssy~atomic_init", "__atomic_init", TypeRef.ANY, new TypeRef[] { new PointerTypeRef(TypeRef.ELEMENT) }, ModifierSet.EMPTY, true), new NamedFunction(Language2.CPP, "~ssy~atomic", "__atomic", TypeRef.OPAQUE, new TypeRef[] { new PointerTypeRef(TypeRef.ELEMENT) }, ModifierSet.EMPTY, true) };

  /**
   * Three Java builtins. The first two carry public and static modifiers; the last has an empty
   * modifier set.
   */
  private static final NamedFunction[] javaBuiltins = new NamedFunction[] { new NamedFunction(Language2.JAVA, "__eval_el", "__eval_el", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, new ModifierSet(Modifier.PUBLIC, Modifier.STATIC), false), new NamedFunction(Language2.JAVA, "_jspGetProperty", "_jspGetProperty", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY, TypeRef.ANY }, new ModifierSet(Modifier.PUBLIC, Modifier.STATIC), false), new NamedFunction(Language2.JAVA, "c_out_escapexml_true", "c_out_escapexml_true", TypeRef.STRING, new TypeRef[] { TypeRef.STRING }, ModifierSet.EMPTY, true) };

  /**
   * Two C# entries with empty parameter arrays, registered by registerBuiltins under their unique
   * names.
   */
  private static final NamedFunction[] csharpRequestDefaults = new NamedFunction[] { new MemberMeta(Language2.CSHARP, "__SSY__ValidateRequestFalse", "Validate Request set to false", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new MemberMeta(Language2.CSHARP, "__SSY__ValidateRequestOmitted", "Validate Request Omitted", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true) };

  /**
   * PL/SQL builtins, most with an empty parameter array and a fixed return type. A lookupFuns call
   * for one of these names in the PLSQL namespace returns this entry ahead of any user function of
   * the same name.
   */
  private static final NamedFunction[] plsqlBuiltins = new NamedFunction[] { new NamedFunction(Language2.PLSQL, "abs", "abs", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "acos", "acos", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "add_months", "add_months", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "ascii", "ascii", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "asciistr", "asciistr", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "asin", "asin", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "atan", "atan", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "atan2", "atan2", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "avg", "avg", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "bfilename", "bfilename", TypeRef.BFILE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "bin_to_num", "bin_to_num", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "bitand", "bitand", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "cardinality", "cardinality", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "cast", "cast", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "ceil", "ceil", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "chartorowid", "chartorowid", TypeRef.ROWID, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "chr", "chr", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "coalesce", "coalesce", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "collect", "collect", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "compose", "compose", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "concat", "concat", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "convert", "convert", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "corr", "corr", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "corr_s", "corr_s", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "corr_k", "corr_k", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "cos", "cos", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "cosh", "cosh", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "count", "count", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "covar_pop", "covar_pop", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "covar_samp", "covar_samp", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "cume_dist", "cume_dist", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "current_date", "current_date", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "current_timestamp", "current_timestamp", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "cv", "cv", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "dbtimezone", "dbtimezone", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "decode", "decode", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "decompose", "decompose", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "dense_rank", "dense_rank", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "depth", "depth", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "deref", "deref", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "dump", "dump", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "empty_blob", "empty_blob", TypeRef.BLOB, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "empty_clob", "empty_clob", TypeRef.CLOB, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "existsnode", "existsnode", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "exp", "exp", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "extract", "extract", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "extractvalue", "extractvalue", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "floor", "floor", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "from_tz", "from_tz", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "greatest", "greatest", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "group_id", "group_id", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "grouping", "grouping", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "grouping_id", "grouping_id", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "hextoraw", "hextoraw", TypeRef.RAW, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "initcap", "initcap", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "instr", "instr", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "last_day", "last_day", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "least", "least", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "length", "length", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "lengthb", "lengthb", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "lengthc", "lengthc", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "length2", "length2", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "length4", "length4", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "ln", "ln", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "lnnvl", "lnnvl", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "localtimestamp", "localtimestamp", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "log", "log", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "lower", "lower", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "lpad", "lpad", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "ltrim", "ltrim", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "make_ref", "make_ref", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "max", "max", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "median", "median", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "min", "min", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "mod", "mod", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "months_between", "months_between", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nanvl", "nanvl", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nchar", "nchar", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "new_time", "new_time", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "next_date", "next_date", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nls_charset_decl_len", "nls_charset_decl_len", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nls_charset_id", "nls_charset_id", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nls_charset_name", "nls_charset_name", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "nls_initcap", "nls_initcap", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nls_lower", "nls_lower", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nlssort", "nlssort", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nls_upper", "nls_upper", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nullif", "nullif", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "numtodsinterval", "numtodsinterval", TypeRef.INTERVAL, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "numtoyminterval", "numtoyminterval", TypeRef.INTERVAL, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nvl", "nvl", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "nvl2", "nvl2", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "ora_hash", "ora_hash", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "power", "power", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "powermultiset", "powermultiset", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "powermultiset_by_cardnlty", "powermultiset_by_cardnlty", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rawtohex", "rawtohex", TypeRef.RAW, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rawtonhex", "rawtonhex", TypeRef.RAW, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "ref", "ref", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "reftohex", "reftohex", TypeRef.RAW, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regexp_instr", "regexp_instr", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regexp_replace", "regexp_replace", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "regexp_substr", "regexp_substr", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_slope", "regr_slope", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_intercept", "regr_intercept", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_count", "regr_count", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_r2", "regr_r2", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_avgx", "regr_avgx", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_avgy", "regr_avgy", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_sxx", "regr_sxx", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_syy", "regr_syy", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "regr_sxy", "regr_sxy", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "remainder", "remainder", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "replace", "replace", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "round_number", "round_number", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "round_date", "round_date", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rowidtochar", "rowidtochar", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rowidtonchar", "rowidtonchar", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rpad", "rpad", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "rtrim", "rtrim", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "scn_to_timestamp", "scn_to_timestamp", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sessiontimezone", "sessiontimezone", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "set", "set", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sign", "sign", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sin", "sin", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sinh", "sinh", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "soundex", "soundex", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sqrt", "sqrt", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_binomial_test", "stats_binomial_test", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_crosstab", "stats_crosstab", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_f_test", "stats_f_test", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_ks_test", "stats_ks_test", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "stats_mode", "stats_mode", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_mw_test", "stats_mw_test", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_one_way_anova", "stats_one_way_anova", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_t_test_one", "stats_t_test_one", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_t_test_paired", "stats_t_test_paired", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_t_test_indep", "stats_t_test_indep", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_t_test_indepu", "stats_t_test_indepu", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stats_wsr_test", "stats_wsr_test", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stddev", "stddev", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "stddev_pop", "stddev_pop", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "stddev_samp", "stddev_samp", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sum", "sum", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_connect_by_path", "sys_connect_by_path", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_context", "sys_context", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_dburigen", "sys_dburigen", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_extract_utc", "sys_extract_utc", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_guid", "sys_guid", TypeRef.RAW, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_typeid", "sys_typeid", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_xmlagg", "sys_xmlagg", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sys_xmlgen", "sys_xmlgen", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "sysdate", "sysdate", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "systimestamp", "systimestamp", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "tan", "tan", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "tanh", "tanh", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "timestamp_to_scn", "timestamp_to_scn", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_binary_double", "to_binary_double", TypeRef.DOUBLE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_binary_float", "to_binary_float", TypeRef.FLOAT, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_char", "to_char", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_clob", "to_clob", TypeRef.CLOB, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_date", "to_date", TypeRef.DATE, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_dsinterval", "to_dsinterval", TypeRef.INTERVAL, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_lob", "to_lob", TypeRef.BLOB, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "to_multi_byte", "to_multi_byte", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_nchar", "to_nchar", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_nclob", "to_nclob", TypeRef.NCLOB, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_number", "to_number", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_single_byte", "to_single_byte", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_timestamp", "to_timestamp", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_timestamp_tz", "to_timestamp_tz", TypeRef.TIMESTAMP, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "to_yminterval", "to_yminterval", TypeRef.INTERVAL, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "translate", "translate", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "treat", "treat", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "trim", "trim", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "trunc", "trunc", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "tz_offset", "tz_offset", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "uid", "uid", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "unistr", "unistr", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "updatexml", "updatexml", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "upper", "upper", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "user", "user", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "userenv", "userenv", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "value", "value", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "var_pop", "var_pop", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "var_samp", "var_samp", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "variance", "variance", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "vsize", "vsize", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "width_bucket", "width_bucket", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmlagg", "xmlagg", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmlcolattval", "xmlcolattval", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmlconcat", "xmlconcat", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmlelement", "xmlelement", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmlforest", "xmlforest", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "xmlsequence", "xmlsequence", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "xmltransform", "xmltransform", TypeRef.STRING, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_select", "_sql_select", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_insert", "_sql_insert", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_update", "_sql_update", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_delete", "_sql_delete", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_execute", "_sql_execute", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_createcursor", "_sql_createcursor", TypeRef.CURSOR, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_opencursor", "_sql_opencursor", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_closecursor", "_sql_closecursor", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "_sql_fetch", "_sql_fetch", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sql_raise", "_sql_raise", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_rowcount", "_sqlcursor_rowcount", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_found", "_sqlcursor_found", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_notfound", "_sqlcursor_notfound", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_isopen", "_sqlcursor_isopen", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_bulkrowcount", "_sqlcursor_bulkrowcount", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_sqlcursor_bulkexceptions", "_sqlcursor_bulkexceptions", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_cursor_rowcount", "_cursor_rowcount", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true),

        new NamedFunction(Language2.PLSQL, "_cursor_found", "_cursor_found", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_cursor_notfound", "_cursor_notfound", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "_cursor_isopen", "_cursor_isopen", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true), new MemberMeta(Language2.PLSQL, "__null_if", "NULLIF", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.PLSQL, "__coalesce", "COALESCE", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.any), new MemberMeta(Language2.PLSQL, "__case", "CASE", TypeRef.ANY, new TypeRef[] { TypeRef.ANY, TypeRef.ANY }, ModifierSet.EMPTY, true, AccessScope.any), new NamedFunction(Language2.PLSQL, "__case_preds", "__case_preds", TypeRef.NUMBER, new TypeRef[0], ModifierSet.EMPTY, true), new NamedFunction(Language2.PLSQL, "__in_preds", "__in_preds", TypeRef.BOOLEAN, new TypeRef[0], ModifierSet.EMPTY, true) };
  private static final NamedFunction[] csharpRequestBuiltins = new NamedFunction[] { new MemberMeta(Language2.CSHARP, "__SSY__ValidateRequestFalse", "Validate Request set to false", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true), new MemberMeta(Language2.CSHARP, "__SSY__ValidateRequestOmitted", "Validate Request Omitted", TypeRef.ANY, new TypeRef[0], ModifierSet.EMPTY, true) };

  /**
   * Arrays are registered in this order, so within one resolved namespace a later array's entry
   * replaces an earlier one with the same unique name.
   */
  private void registerBuiltins() {
    for (NamedFunction builtin : coreBuiltins) registerBuiltin(builtin);

    for (NamedFunction builtin : vaBuiltins) registerBuiltin(builtin);

    for (NamedFunction builtin : javaBuiltins) registerBuiltin(builtin);

    for (NamedFunction builtin : csharpRequestDefaults) registerBuiltin(builtin);

    for (NamedFunction builtin : plsqlBuiltins) registerBuiltin(builtin);
  }

  /**
   * Returned and replaced only through its accessors; null until setDefaultType is called.
   */
  private TypeRef defaultType;
  /**
   * Stored by setFallbackType; also null until set.
   */
  private TypeRef fallbackType;

  /**
   * Creates a registry only when none is held, so a registry installed earlier through
   * setPrimaryContext is kept.
   */
  public static void initPrimaryContext() {
    if (primaryContext == null) {
      primaryContext = new SymbolRegistry();
    }
  }

  /**
   * Needs primaryContext to be set. Namespaces whose type map is empty are skipped, and every
   * other type is logged at fine level with the message id, the namespace, the name, the type and
   * its raw name.
   */
  public static void logTypes() {
    for (Language2 s : primaryContext.getTypesByNamespace().keySet()) {

      if (primaryContext.getTypes(s).isEmpty())
        continue;
      for (String name : primaryContext.getTypes(s).keySet()) {
        ProjectLogger.fine(20504, s
            .toString(), name, primaryContext.getTypes(s)
            .get(name), primaryContext.getTypes(s)
            .get(name).getRawName());
      }
    }
  }

  /**
   * The first matching instanceof wins, so the order of checks decides the wrapper. MemberMeta
   * values, which this class stores both as NamedFunction and as FunctionDescriptor, reach the
   * NamedFunction branch before the FunctionDescriptor one unless an earlier check matches. Any
   * other type yields null.
   */
  public <T extends Persistable> ResolvableRef<T> wrap(T declaration) {
    if (declaration instanceof IntTypeSymbol)
      return (ResolvableRef<T>)new SimpleRef((IntTypeSymbol)declaration, this);
    if (declaration instanceof NamedFunction)
      return (ResolvableRef<T>)new BuiltinFunRef((NamedFunction)declaration, this);
    if (declaration instanceof FunctionDescriptor)
      return (ResolvableRef<T>)new OverloadRef((FunctionDescriptor)declaration, this);
    if (declaration instanceof ClassDescriptor)
      return (ResolvableRef<T>)new StorageRef((ClassDescriptor)declaration, this);
    if (declaration instanceof TypeMeta)
      return (ResolvableRef<T>)new TypeMetaRef((TypeMeta)declaration, this);
    if (declaration instanceof FieldMeta) {
      return (ResolvableRef<T>)new MethodRef((FieldMeta)declaration, this);
    }
    return null;
  }

  public static SymbolRegistry getPrimaryContext() {
    return primaryContext;
  }

  /**
   * Replaces the shared registry without a check, so passing null clears it and makes logTypes
   * fail.
   */
  public static void setPrimaryContext(SymbolRegistry primaryContext) {
    NameTable.primaryContext = primaryContext;
  }

  public static SymbolRegistry getSecondaryContext() {
    return secondaryContext;
  }

  /**
   * Replaces the secondary registry without a check, null included.
   */
  public static void setSecondaryContext(SymbolRegistry secondaryContext) {
    NameTable.secondaryContext = secondaryContext;
  }

  public TypeRef getDefaultType() {
    return this.defaultType;
  }

  public void setDefaultType(TypeRef defaultType) {
    this.defaultType = defaultType;
  }

  public TypeRef getFallbackType() {
    return this.fallbackType;
  }

  /**
   * The value passed is stored as the fallback type, returned by getFallbackType.
   */
  public void setFallbackType(TypeRef unknownType) {
    this.fallbackType = unknownType;
  }
}
