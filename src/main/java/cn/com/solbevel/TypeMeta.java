/*
 * Holds the metadata of one program type: its names, modifiers, source location, type parameters,
 * fields, methods, and its links to supertypes and subtypes. Most of this loads lazily from the
 * class declaration. ensureSuperTypes resolves supertypes through the primary name table and
 * registers this type as a subtype of each one, and ensureSymbols turns the declaration's function
 * and field children into method and field entries. Queries such as findField, findMethods,
 * getAncestors and getLinearizedTypes walk these links and cache ancestor, descendant and
 * linearized sets on first use. load merges a further declaration into an existing entry, and
 * writeState and readState persist the declaration reference, the methods and the type links in a
 * fixed order.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MetaMarker
public class TypeMeta implements Language, Persistable, SymbolMeta {
   /**
    * Raw, namespace-qualified name; hasAncestorNamed, isDelegate and getOuterType compare it or
    * slice it.
    */
   private final String rawName;
   @NotNull
   private final Language2 language;
   /**
    * Returned by getNamespace; updateFrom may replace it with a newer declaration's type
    * reference.
    */
   private ScopedName kind;
   private final String fullName;
   /**
    * Set only by the declaration constructor; for languages that track inner names, isInnerType,
    * isNumericInner, isLambdaType and getSimpleName read it.
    */
   private String innerName;
   private String altName = null;
   private final String displayName;
   private String sourceName;
   protected ModifierSet origin;
   /**
    * -1 means not yet assigned; after that, setIndex accepts only the same value again.
    */
   private int index = -1;
   /**
    * Type parameter keys, in reverse declaration order because the constructor prepends each one.
    */
   private FluentList<NamedParamType> members = FluentArrayList.empty();
   /**
    * Maps each type parameter key to its resolved type.
    */
   private PersistentHashMap<NamedParamType, TypeMeta> memberMap = PMap.empty();
   private SourceLocation location;
   /**
    * Reference to the declaration that supertypes and symbols are loaded from on demand; when it
    * is null, both stay empty.
    */
   private transient Ref<ClassDecl> typeDef = null;
   /**
    * Null means not loaded; ensureSymbols fills it together with symbols. Each list holds the
    * newest method first, because registerMethod prepends.
    */
   private transient PersistentHashMap<String, FluentList<FunctionDescriptor>> methodsByName = null;
   /**
    * Null means not yet loaded, which differs from an empty set for a type that has no supertypes.
    */
   private transient PersistentSet<TypeMeta> superTypes = null;
   /**
    * Filled from outside through addSubType when another type loads or sets its supertypes, so it
    * lists only the subtypes resolved so far.
    */
   private transient PersistentSet<TypeMeta> subTypes = PersistentSet.empty();
   /** The types that taint summaries name as aliases of this one. */
   private transient PersistentSet<TypeMeta> aliasedTypes = PersistentSet.empty();
   /**
    * Caches for getAncestors and getDescendants; volatile so that a set written by one thread is
    * seen whole by other threads.
    */
   private transient volatile PersistentSet<TypeMeta> ancestorTypes = null;
   private transient volatile PersistentSet<TypeMeta> descendantTypes = null;
   /**
    * Cache for getLinearizedTypes, guarded by that method's lock.
    */
   private transient FluentList<TypeMeta> linearizedTypes = null;
   /**
    * Fields keyed by full name; null until ensureSymbols runs.
    */
   protected PersistentHashMap<String, FieldMeta> symbols = null;
   /**
    * Singleton descriptor set by markForcedGlobal; null while no rule has been applied.
    */
   private SingletonDescriptor forcedGlobal;
   private Set<? extends Environment> attributes;

   public TypeMeta(String rawName, ScopedName kind, String fullName, String displayName, ModifierSet origin, @NotNull Language2 language) {
      Profiler.trackObject(this, "TypeMeta");
      // Starts empty; setAttributes later replaces it only with a non-empty set.
      this.attributes = PersistentSet.empty();
      assert rawName != null;

      assert kind != null;

      assert language != null;

      // Every type except the unknown and null placeholders needs the primary name table to exist,
      // because later lookups of outer types and supertypes go through it.
      assert this instanceof UnknownTypeMeta || this instanceof NullClass || NameTable.getPrimaryContext() != null;

      this.rawName = rawName;
      this.kind = kind;
      this.language = language;
      this.fullName = fullName;
      this.displayName = displayName;
      this.origin = origin;
   }

   /**
    * Builds the metadata from a declaration. Each type parameter becomes a NamedParamType key mapped
    * to its resolved type.
    */
   public TypeMeta(ClassDecl classDecl) {
      Profiler.trackObject(this, "TypeMeta");
      this.attributes = PersistentSet.empty();
      this.rawName = classDecl.getFullName();
      this.kind = classDecl.getTypeRef();
      this.fullName = classDecl.getSimpleName();
      this.innerName = classDecl.getSourceFile();
      this.altName = classDecl.getNameSuffix();
      assert (this.getRawName() != null);

      assert (this.getKind() != null);

      assert (this.getFullName() != null);

      this.language = classDecl.getSymbolScope();
      this.origin = classDecl.getHandler();
      this.displayName = ExpressionNames.qualifiedName(classDecl);
      this.sourceName = classDecl.getDisplayName();
      // Keeps a reference to the declaration so that supertypes and symbols can be loaded from it
      // on demand.
      this.typeDef = ProgramNode.childrenOf(classDecl);
      // Copies the declaration position directly, without going through setIndex's check.
      this.index = classDecl.getPosition();
      this.location = classDecl.getLocation();

      for (TypeParamDecl member : classDecl.getMembers()) {
         NamedParamType key = TypeRef.forName(member.getDeclaredName(), ProgramNode.childrenOf(classDecl));
         // Prepending puts the last declared parameter first in getMemberList.
         this.members = this.members.prepend(key);
         this.memberMap = this.memberMap.plus(key, member.resolveType());
      }
   }


   @Override
   @NotNull
   public Language2 getLanguage() {
      return this.language;
   }

   public boolean isSubtypeOf(TypeMeta cls) {
      // Matches by raw name, so a different TypeMeta object with the same raw name also counts as
      // a match.
      if (this.hasAncestorNamed(cls.getRawName())) {
         return true;
      } else {
         // getOuterOrNull returns null in this class, so the two outer-type checks apply only in
         // subclasses that override it.
         TypeMeta outer = cls.getOuterOrNull();
         // A type is also a subtype of cls when it derives from the type that encloses cls.
         if (outer != null && this.isSubtypeOf(outer)) {
            return true;
         } else {
            TypeMeta ownOuter = this.getOuterOrNull();
            // It is also a subtype when its own enclosing type is a subtype of cls.
            if (ownOuter != null && ownOuter.isSubtypeOf(cls)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   public boolean hasAncestorNamed(String name) {
      if (this.getRawName().equals(name)) {
         return true;
      } else {
         // Searches depth-first through direct supertypes, loading them on demand, and stops at
         // the first supertype whose chain contains the name.
         this.ensureSuperTypes();
         if (this.superTypes == null) {
            return false;
         } else {
            Iterator iterator = this.superTypes.iterator();

            do {
               if (!iterator.hasNext()) {
                  return false;
               }
            } while(!((TypeMeta)iterator.next()).hasAncestorNamed(name));

            return true;
         }
      }
   }


   public void setIndex(int index) {
      // The assertion allows the first assignment from -1 or a repeat of the same value; load logs
      // a differing position instead of calling this method.
      assert this.index == -1 || index == this.index;

      this.index = index;
   }

   public int getIndex() {
      return this.index;
   }

   @Override
   public String toString() {
      return this.getDisplayName();
   }


   @Override
   public String getFullName() {
      return this.fullName;
   }

   @Override
   public String getAltName() {
      return this.altName;
   }

   @Deprecated
   public String getRawNameCompat() {
      return this.rawName;
   }

   public String getRawName() {
      return this.rawName;
   }

   /** The namespace-qualified name, which TypeMetaBuilder hands in as the raw name. */
   @Override
   public String getQualifiedName() {
      return this.getRawName();
   }

   @Override
   public String getDisplayName() {
      return this.displayName;
   }

   @Override
   public String getSourceName() {
      return this.sourceName;
   }


   public boolean isInnerType() {
      // Languages that track inner names mark an inner type by a non-null inner name; languages
      // that use '$' names count any '$' in the full name.
      if (this.getLanguage().tracksInnerNames()){
         if (innerName != null) {
            return true;
         } else {
            return false;
         }
      } else if (this.getLanguage().usesDollarInnerNames() && this.getFullName().indexOf('$') >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isNumericInner() {
      if (this.getLanguage().tracksInnerNames()){
         // StringUtils.isNumeric returns false for an empty string, so only a non-empty run of
         // digits counts.
         if (innerName != null && StringUtils.isNumeric(innerName)) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean isLambdaType() {
      if (this.getLanguage().tracksInnerNames()){
         // For tracked names, an inner name starting with "Lambda~" marks a lambda type.
         if (innerName != null && innerName.startsWith("Lambda~")) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }

   @Override
   public String getSimpleName() {
      String name = this.getFullName();
      if (!this.getLanguage().usesDollarInnerNames()) {
         return name;
      } else if (this.getLanguage().usesTrailingDollar() && name.charAt(name.length() - 1) == '$') {
         return name.substring(0, name.length() - 1);
      } else {
         // Otherwise the inner name is used where the language tracks it; if not, the text after
         // the last '$' is used, so "Outer$Inner" gives "Inner", and a name with no '$' stays
         // whole because lastIndexOf returns -1.
         return this.getLanguage().tracksInnerNames() ? (innerName == null ? name : innerName) : name.substring(name.lastIndexOf('$') + 1);
      }
   }

   public boolean isInterface() {
      return this.hasModifiers(new Modifier[]{Modifier.INTERFACE});
   }

   public boolean isAbstract() {
      return this.hasModifiers(new Modifier[]{Modifier.ABSTRACT});
   }

   /** An interface declares no native (extern) methods; any other type may. */
   public boolean allowsNative() {
      return !this.isInterface();
   }

   public boolean isAndroidInterface() {
      // All three conditions must hold: the language supports Android, the type has the ANDROID
      // modifier, and it has the INTERFACE modifier.
      if (this.language.supportsAndroid() && this.hasModifiers(new Modifier[]{Modifier.ANDROID}) && this.isInterface()) {
         return true;
      } else {
         return false;
      }
   }


   @Override
   public TypeRef getType() {
      return TypeRef.of(this);
   }

   @Override
   public TypeMeta getOuterType() {
      if (this.isInnerType()) {
         if (this.getLanguage().tracksInnerNames()) {
            // With raw name "a.B$C" and inner name "C", outerLength is 5 - 1 - 1 = 3, so the outer
            // lookup uses "a.B".
            if (this.getRawName().endsWith('$' + innerName)) {
               int outerLength = this.getRawName().length() - innerName.length() - 1;
               return NameTable.getPrimaryContext().lookupType(this.getRawName().substring(0, outerLength), this.getLanguage());
            }
         }
         // Otherwise everything before the last '$' names the outer type, which is looked up in
         // the same language.
         return NameTable.getPrimaryContext().lookupType(this.getRawName().substring(0, this.getRawName().lastIndexOf('$')), this.getLanguage());
      }
      // Returns null for any type that isInnerType does not judge to be inner.
      return null;
   }


   public FluentList<NamedParamType> getMemberList() {
      return this.members;
   }

   public TypeMeta getMemberFor(NamedParamType key) {
      return this.memberMap.get(key);
   }

   @NotNull
   public PersistentSet<TypeMeta> getDirectSubTypes() {
      // Loading this type's supertypes does not fill its own subtypes; the set holds only subtypes
      // that have already loaded their own supertypes.
      this.ensureSuperTypes();
      return this.subTypes;
   }




   @NotNull
   public PersistentSet<TypeMeta> getDirectSubTypesView() {
      return this.getDirectSubTypes();
   }


   @NotNull
   public PersistentSet<TypeMeta> getDirectSubTypesAlt() {
      return this.getDirectSubTypes();
   }

   @NotNull
   public PersistentSet<TypeMeta> getSuperTypes() {
      return this.getSuperTypeSet();
   }

   @NotNull
   public PersistentSet<TypeMeta> getSuperTypeSet() {
      this.ensureSuperTypes();
      return this.superTypes;
   }

   /**
    * The result holds this type plus every type reached transitively through getDirectSubTypes. It
    * is not synchronized: concurrent first calls may each compute it, and the last write is kept.
    */
   public PersistentSet<TypeMeta> getDescendants() {
      PersistentSet descendants = this.descendantTypes;
      if (descendants == null) {
         // Seeds the set with this type, then adds each direct subtype's descendants, recursively
         // and through their caches.
         descendants = new PersistentSet<>(this);
         Iterator iterator = this.getDirectSubTypes().iterator();

         while(iterator.hasNext()) {
            TypeMeta sub = (TypeMeta)iterator.next();
            descendants = descendants.plusAll(sub.getDescendants());
         }

         // Written only after the full set is built, so readers of the volatile field never see a
         // partial set.
         this.descendantTypes = descendants;
         return descendants;
      } else {
         return descendants;
      }
   }

   /**
    * The result holds this type plus every type reached transitively through getSuperTypeSet. It is
    * cached like getDescendants.
    */
   public PersistentSet<TypeMeta> getAncestors() {
      // Supertypes are loaded first so that the walk below sees them; it recurses through each
      // supertype's getAncestors.
      this.ensureSuperTypes();
      PersistentSet ancestors = this.ancestorTypes;
      if (ancestors == null) {
         ancestors = new PersistentSet<>(this);
         Iterator iterator = this.getSuperTypeSet().iterator();

         while(iterator.hasNext()) {
            TypeMeta sup = (TypeMeta)iterator.next();
            ancestors = ancestors.plusAll(sup.getAncestors());
         }

         this.ancestorTypes = ancestors;
         return ancestors;
      } else {
         return ancestors;
      }
   }



   /**
    * Orders this type and its ancestors breadth-first. A supertype is appended only when every
    * direct subtype of it that is also an ancestor of this type is already placed; siblings
    * outside the ancestors do not hold it back. Example: if D extends B and A, and B extends A,
    * then A waits while B is pending, giving [D, B, A].
    */
   public synchronized FluentList<TypeMeta> getLinearizedTypes() {
      if (this.linearizedTypes != null) {
         return this.linearizedTypes;
      } else {
         HashSet done = new HashSet();
         PersistentSet<TypeMeta> allAnc = this.getAncestors();
         FluentList<TypeMeta> lin = new FluentArrayList<>(new TypeMeta[]{this});
         done.add(this);

         // lin grows while it is being scanned, so the loop runs until no newly appended type
         // remains to visit.
         for(int nextIdx = 0; nextIdx < lin.size(); ++nextIdx) {
            TypeMeta last = lin.get(nextIdx);
            done.add(last);
            Iterator supIterator = last.getSuperTypeSet().iterator();

            while(supIterator.hasNext()) {
               TypeMeta sup = (TypeMeta)supIterator.next();
               // Unknown supertypes are left out of the order.
               if (!(sup instanceof UnknownTypeMeta)) {
                  boolean next = true;
                  Iterator subIterator = sup.getDirectSubTypes().iterator();

                  while(subIterator.hasNext()) {
                     TypeMeta op = (TypeMeta)subIterator.next();
                     if (allAnc.contains(op) && !done.contains(op)) {
                        next = false;
                        break;
                     }
                  }

                  if (next) {
                     lin = lin.append(sup);
                     done.add(sup);
                  }
               }
            }
         }

         this.linearizedTypes = lin;
         return lin;
      }
   }

   /**
    * Breadth-first closure over getSuperTypeSet that includes the direct types themselves; the
    * visited set stops repeats and cycles.
    */
   private static PersistentSet<TypeMeta> collectAncestors(Collection<TypeMeta> direct) {
      PersistentSet<TypeMeta> ancestors = PersistentSet.empty();
      Set<TypeMeta> visited = new HashSet<>();
      Queue<TypeMeta> queue = new LinkedList<>(direct);
      while(!queue.isEmpty()) {
         TypeMeta sup = queue.remove();
         if (visited.add(sup)) {
            queue.addAll(sup.getSuperTypeSet());
            ancestors = ancestors.plus(sup);
         }
      }
      return ancestors;
   }

   public synchronized void addSubType(TypeMeta entType) {
      // plus yields the updated set, which is assigned back while the lock is held.
      this.subTypes = this.subTypes.plus(entType);
   }

   public synchronized void addAliasedTypes(PersistentSet<TypeMeta> types) {
      this.aliasedTypes = this.aliasedTypes.plusAll(types);
   }

   public void setTypeDef(ClassDecl classDecl) {
      this.typeDef = ProgramNode.childrenOf(classDecl);
   }

   private synchronized void updateFrom(@NotNull ClassDecl classDecl) {
      // A newer declaration replaces the stored one only when all of these hold: it is not from a
      // synthetic scope, it is active while the stored one is not, and the current location has no
      // file.
      boolean updateTypeDef = !classDecl.getSymbolScope().isSynthetic() && NameTable.isActive(classDecl) && !NameTable.isActive(this.getTypeDef()) && !this.isMarkedOrNot();
      if (updateTypeDef) {
         this.location = classDecl.getLocation();
         this.kind = classDecl.getTypeRef();
         this.setTypeDef(classDecl);
      }
   }

   @Nullable
   public ClassDecl getTypeDef() {
      // Resolves the reference on every call; returns null when no declaration was ever attached.
      return this.typeDef == null ? null : this.typeDef.resolve();
   }

   @NotNull
   public PersistentHashMap<String, FieldMeta> getSymbolTable() {
      this.ensureSymbols();
      return this.symbols;
   }

   public PersistentHashMap<String, FluentList<FunctionDescriptor>> getMethodsByName() {
      this.ensureSymbols();
      return this.methodsByName;
   }

   @Nullable
   public URL getUrl() {
      return null;
   }

   @Nullable
   public FieldMeta findField(String qualifier) {
      return this.findField(qualifier, true);
   }

   @Nullable
   public FieldMeta findField(String qualifier, boolean recursive) {
      // Loads supertypes and symbols first, because both are read below.
      this.refreshState();
      if (qualifier != null && this.symbols.containsKey(qualifier)) {
         return this.symbols.get(qualifier);
      } else {
         // A name not declared here is looked up in each direct supertype in iteration order, and
         // the first hit is returned; a null name skips the local table.
         Iterator iterator = this.superTypes.iterator();

         FieldMeta other;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            TypeMeta base = (TypeMeta)iterator.next();
            other = base.findField(qualifier, false);
         } while(other == null);

         return other;
      }
   }

   @Nullable
   public FieldMeta getLocalField(@Nullable String qualifier) {
      // Reads the table only if it is already loaded, so it never triggers loading and returns
      // null before ensureSymbols has run.
      return this.symbols != null && qualifier != null ? this.symbols.get(qualifier) : null;
   }

   public void addField(FieldMeta field) {
      this.addField(field, false);
   }


   public synchronized void addField(FieldMeta field, boolean mergeDecl) {
      this.ensureSymbols();
      // Fields are keyed by full name. The first field added under a name stays, and a later one
      // only adds its annotations, and only when mergeDecl is true.
      FieldMeta old = this.symbols.get(field.getFullName());
      if (old == null) {
         this.symbols = this.symbols.plus(field.getFullName(), field);
         // Only a newly stored field gets this type as its owner.
         field.setOwner(this);
      } else if (mergeDecl) {
         old.copyAnnotations(field);
      }
   }

   public synchronized void removeField(FieldMeta field) {
      // Expects the symbol table to be loaded already; nothing here calls ensureSymbols.
      this.symbols = this.symbols.minus(field.getFullName());
   }

   public Collection<FieldMeta> getSymbolValues() {
      this.ensureSymbols();
      return this.symbols.values();
   }

   public Collection<FieldMeta> getSymbolValuesAlt() {
      return this.getSymbolValues();
   }

   @NotNull
   public PersistentSet<FunctionDescriptor> findMethods(String methodName) {
      // A null name yields an empty set without loading anything.
      PersistentSet<FunctionDescriptor> result = PersistentSet.empty();
      if (methodName == null) {
         return result;
      } else {
         this.refreshState();
         FluentList<FunctionDescriptor> methods = this.methodsByName.get(methodName);
         if (methods != null) {
            result = result.plusAll(methods);
         }

         TypeMeta sup;
         // Adds every match from each supertype recursively; because the result is a set, a method
         // reached along two inheritance paths appears once.
         for(Iterator iterator = this.superTypes.iterator(); iterator.hasNext(); result = result.plusAll(sup.findMethods(methodName))) {
            sup = (TypeMeta)iterator.next();
         }

         return result;
      }
   }

   public synchronized void addMethod(FunctionDescriptor method) {
      // Loads symbols if needed, then scans the existing overloads for the same unique name.
      FluentList<FunctionDescriptor> sigs = this.getMethodsNamed(method.getName());
      Iterator iterator = sigs.iterator();

      FunctionDescriptor old;
      do {
         if (!iterator.hasNext()) {
            // The method is registered only when no overload shares its unique name.
            this.registerMethod(method, sigs);
            return;
         }

         old = (FunctionDescriptor)iterator.next();
      } while(!old.getUniqueName().equals(method.getUniqueName()));

      // A duplicate unique name is never added; with assertions enabled, the call fails here.
      assert false;

   }

   private synchronized void registerMethod(@NotNull FunctionDescriptor method, @NotNull FluentList<FunctionDescriptor> oldSigs) {
      // New methods go to the front of the list, so findMethod finds later additions first.
      this.methodsByName = this.methodsByName.plus(method.getName(), oldSigs.prepend(method));
      // Registration also makes this type the method's owner.
      method.setOwner(this);
   }

   public synchronized void removeMethod(FunctionDescriptor method) {
      // Expects the name to be present. Matching is by identity, so an equal but distinct
      // descriptor stays in the list.
      FluentList<FunctionDescriptor> funList = this.methodsByName.get(method.getName());
      FluentArrayList newList = FluentArrayList.empty();

      for (FunctionDescriptor fun : funList) {
         if (fun != method) {
            newList = newList.append(fun);
         }
      }

      // The key is kept even when its list ends up empty.
      this.methodsByName = this.methodsByName.plus(method.getName(), newList);
   }

   @NotNull
   public FluentList<FunctionDescriptor> getMethodsNamed(String methodName) {
      this.ensureSymbols();
      FluentList<FunctionDescriptor> result = this.methodsByName.get(methodName);
      // An absent name gives an empty list instead of null.
      return (FluentList)(result == null ? FluentArrayList.empty() : result);
   }

   @NotNull
   public FluentList<FunctionDescriptor> getAllMethods() {
      this.ensureSymbols();
      FluentList<FunctionDescriptor> all = FluentArrayList.empty();
      Iterator iterator = this.methodsByName.values().iterator();

      while(iterator.hasNext()) {
         FluentList<FunctionDescriptor> l = (FluentList)iterator.next();
         // Concatenates the per-name lists; the order across names follows the map's iteration
         // order.
         all = all.concat((List)l);
      }

      return all;
   }

   public FunctionDescriptor findMethod(String methodName, TypeRef[] declaredReturnParamTypes, boolean variadic) {
      // Searches only methods declared directly in this type, not in supertypes.
      for (FunctionDescriptor f : this.getMethodsNamed(methodName)) {
         // Requires the same parameter count, the same variadic flag and equal types at each
         // position; the first match in list order wins.
         if (f.getParamTypes().length == declaredReturnParamTypes.length && f.isVariadic() == variadic) {
            int i = 0;
            while (true) {
               if (i >= declaredReturnParamTypes.length) {
                  return f;
               }

               if (!declaredReturnParamTypes[i].equals(f.getParamTypes()[i])) {
                  break;
               }

               i++;
            }
         }
      }

      return null;
   }

   public FunctionDescriptor findMethodWithReceiver(String methodName, TypeRef[] declaredParamTypes, boolean variadic) {
      // Unlike findMethod, this search includes methods inherited from supertypes.
      Collection<FunctionDescriptor> overloads = this.findMethods(methodName);

      FunctionDescriptor candidate = null;
      Iterator iterator = overloads.iterator();

      while(iterator.hasNext()) {
         FunctionDescriptor f = (FunctionDescriptor)iterator.next();
         // Example: declaredParamTypes [int] matches a method whose parameters are [receiver,
         // int].
         if (f.getParamTypes().length == declaredParamTypes.length + 1 && f.isVariadic() == variadic) {
            // the first parameter is the receiver, so parameters are compared from index 1 on
            int i = 0;
            while (true) {
               if (i >= declaredParamTypes.length) {
                  if (candidate == null) {
                     candidate = f;
                  } else if (f.overridesFrom(candidate)) {
                     candidate = f;
                  }
                  break;
               }

               if (!declaredParamTypes[i].equals(f.getParamTypes()[i + 1])) {
                  break;
               }

               i++;
            }
         }
      }

      return candidate;
   }

   private synchronized void ensureSuperTypes() {
      if (this.superTypes == null) {
         // Setting an empty set before loading means that a re-entrant call during loadSuperTypes,
         // for example from collectAncestors reaching back to this type, sees a loaded empty set
         // instead of recursing without end.
         this.superTypes = PersistentSet.empty();
         this.loadSuperTypes(this.getTypeDef());
      }
   }

   protected synchronized void loadSuperTypes(@Nullable ClassDecl typeDef) {
      if (typeDef != null) {
         PersistentSet newSuperTypes = PersistentSet.empty();
         // Both superclasses and interfaces are resolved through the primary name table, each
         // under its own node's scope.
         Iterator iterator = typeDef.getSuperTypes().concat((List)typeDef.getInterfaces()).iterator();

         while(iterator.hasNext()) {
            CompositeNode s = (CompositeNode)iterator.next();
            TypeMeta superEnt = NameTable.getPrimaryContext().lookupType(s.getTypeName(), s.getSymbolScope());
            // A self-reference is dropped, so a type never lists itself as a supertype.
            if (superEnt != this) {
               newSuperTypes = newSuperTypes.plus(superEnt);
            }
         }

         // a cyclic inheritance chain is reported and not linked
         if (collectAncestors(newSuperTypes).contains(this)) {
            ProjectLogger.warning(12013, new Object[]{this.getFullName()});
         } else {
            // Merges with any supertypes already present, so repeated loads add entries and never
            // remove them.
            this.superTypes = this.superTypes.plusAll(newSuperTypes);
            // Each linked supertype records this type as a subtype; this is where
            // getDirectSubTypes gets its entries.
            this.superTypes.forEach((p) -> {
               p.addSubType(this);
            });
         }
      }
   }

   private synchronized void ensureSymbols() {
      if (this.methodsByName == null || this.symbols == null) {
         // Both maps are set before loading because loadSymbols calls getMethodsNamed, which would
         // otherwise re-enter this method and reload without end.
         this.methodsByName = PMap.empty();
         this.symbols = PMap.empty();
         this.loadSymbols(this.getTypeDef());
      }
   }

   protected synchronized void loadSymbols(@Nullable ClassDecl typeDef) {
      if (typeDef != null) {
         // Holds the shared function lock while functions are added to the name table.
         synchronized(NameTable.funLock) {
            for(int i = 0; i < typeDef.getChildCount(); ++i) {
               ProgramNode child = typeDef.getChild(i);
               FunDecl funDef;
               if (child instanceof FunDecl) {
                  funDef = (FunDecl)child;
                  FunctionDescriptor fd = new FunctionDescriptor(funDef);

                  // The name table may return a descriptor it already holds, and that descriptor
                  // is the one registered or merged here.
                  FunctionDescriptor nameTableFun = NameTable.getPrimaryContext().addFun(fd);
                  FunctionDescriptor oldFun = null;
                  FluentList funList = this.getMethodsNamed(nameTableFun.getName());
                  Iterator iterator = funList.iterator();

                  while(iterator.hasNext()) {
                     FunctionDescriptor ff = (FunctionDescriptor)iterator.next();
                     if (ff.getUniqueName().equals(nameTableFun.getUniqueName())) {
                        oldFun = ff;
                        break;
                     }
                  }

                  if (oldFun == null) {
                     this.registerMethod(nameTableFun, funList);
                  } else {
                     // A method already known by its unique name absorbs the new declaration
                     // through mergeFrom instead of being added twice.
                     oldFun.mergeFrom(nameTableFun);
                  }
               } else if (child instanceof FieldDecl) {
                  FieldDecl field = (FieldDecl)child;
                  String varName = field.getClassName();
                  String varTypeFull = field.getBinaryName();
                  TypeRef type = field.getNameNode().getFormula();
                  FieldMeta fieldMeta = new FieldMeta(this, varName, varTypeFull, type, field.getHandler(), ProgramNode.childrenOf(field), field.getJsDoc());
                  // Each field declaration becomes a FieldMeta, and its shouldMerge flag decides
                  // whether annotations merge into an existing field; children that are neither
                  // functions nor fields are skipped.
                  this.addField(fieldMeta, field.shouldMerge());
               }
            }

         }
      }
   }

   void refreshState() {
      // Loads supertypes first, then symbols; each loads only once.
      this.ensureSuperTypes();
      this.ensureSymbols();
   }

   void load(@NotNull ClassDecl typeDef) {
      // Loading lazily from the stored declaration first means the new declaration is merged on
      // top, and the stored one is not loaded over it later.
      this.refreshState();
      this.updateFrom(typeDef);
      this.loadSuperTypes(typeDef);
      this.loadSymbols(typeDef);
      // A positive position sets the index when none is set yet; a different position for a type
      // that already has an index is logged and ignored.
      if (typeDef.getPosition() > 0) {
         if (this.getIndex() < 0) {
            this.setIndex(typeDef.getPosition());
         } else if (typeDef.getPosition() != this.getIndex()) {
            ProjectLogger.fine(20505, this.getDisplayName(), this.getIndex(), typeDef.getPosition());
         }
      }

   }

   public boolean isMarkedOrNot() {
      // A location that carries a file stops updateFrom from replacing the declaration.
      return this.location != null && this.location.hasFile();
   }


   @Override
   public void addModifiers(Modifier... modifiers) {
      throw new RuntimeException("Unsupported method");
   }

   @Override
   public void removeModifiers(Modifier... mods) {
      throw new RuntimeException("Unsupported method");
   }

   @Override
   public boolean hasModifiers(Modifier... mods) {
      // Requires every given modifier to be present.
      return this.origin.hasAll(mods);
   }

   @Override
   public ModifierSet getHandler() {
      return this.origin;
   }

   public TypeMeta getOuterOrNull() {
      return null;
   }

   public Map<String, TypeRef> getTypeParameters() {
      return null;
   }

   public void setSuperTypes(PersistentSet<TypeMeta> supertypes) {
      // Replaces the set directly and registers this type as a subtype of each new entry.
      this.superTypes = supertypes;
      Iterator iterator = supertypes.iterator();

      while(iterator.hasNext()) {
         TypeMeta s = (TypeMeta)iterator.next();
         s.addSubType(this);
      }

   }

   public SourceLocation getLocation() {
      return this.location;
   }

   public SourceLocation getAspxLocation() {
      // The type's own location is used when its file name ends with "aspx", in any letter case,
      // and is not "<unknown>".
      if (this.location != null && this.location.getFile() != null && !this.location.getFile().getLastComponent().toLowerCase().equals("<unknown>") && this.location.getFile().getLastComponent().toLowerCase().endsWith("aspx")) {
         return this.location;
      } else {
         // Otherwise the first method in getAllMethods order whose source file ends with ".aspx"
         // supplies a new location built from its own; the result is null if no method does.
         Iterator iterator = this.getAllMethods().iterator();

         FunctionDescriptor method;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            method = (FunctionDescriptor)iterator.next();
         } while(method.getSourceLocation() == null || !method.getSourceLocation().getFilePath().getLastComponent().toLowerCase().endsWith(".aspx"));

         return new SourceLocation(1, method.getSourceLocation());
      }
   }

   @Override
   public ScopedName getNamespace() {
      return this.kind;
   }

   @Override
   public Kind getKind() {
      return Kind.TYPE;
   }

   public synchronized void setAttributes(Set<? extends Environment> attributes2) {
      // A null or empty set leaves the current attributes in place.
      if (attributes2 != null && !attributes2.isEmpty()) {
         this.attributes = attributes2;
      }

   }

   public synchronized Set<? extends Environment> getAttributes() {
      return this.attributes;
   }

   public boolean isGlobalType() {
      String displayName = this.getDisplayName();
      // True only for the four fixed display names.
      return !"~PHPGlobalType".equals(displayName) && !"~JS_Global".equals(displayName) && !"~VBSGlobalsType".equals(displayName) && !"~PythonGlobalsVar".equals(displayName) ? false : true;
   }

   public void applyRule(TypeRule r) {
      Pair o = r.findMatch(this);
      if (o != null) {
         // The right element of the match is the top type at which the rule applies.
         this.markForcedGlobal(r, (TypeMeta)o.getRight());
      }
   }

   protected void markForcedGlobal(TypeRule r, TypeMeta top) {
      // Runs once per type; once the descriptor is set, later calls do nothing.
      if (this.forcedGlobal == null) {
         SingletonDescriptor nf = null;
         if (top != this) {
            Iterator iterator = this.getSuperTypeSet().iterator();

            while(iterator.hasNext()) {
               TypeMeta st = (TypeMeta)iterator.next();
               // When this type lies below the top, the rule is pushed up to each supertype that
               // is under the top, and this type takes the descriptor of the last such supertype.
               if (st.isSubtypeOf(top)) {
                  st.applyRule(r);
                  nf = st.forcedGlobal;
               }
            }
         } else {
            // At the top type itself, a new singleton descriptor is registered in the name table
            // and kept.
            nf = (SingletonDescriptor)NameTable.getPrimaryContext().addStorage(new SingletonDescriptor(this, r));
         }

         ProjectLogger.severe("Type " + this + " marked as forced global");
         this.forcedGlobal = nf;
         // Marking java.lang.String also raises a warning that names the rule.
         if ("java.lang.String".equals(this.displayName)) {
            ProjectLogger.warning(13511, new Object[]{r.getName(), "java.lang.String"});
         }
      }
   }

   public SingletonDescriptor getForcedGlobal() {
      return this.forcedGlobal;
   }

   public TypeRule getForcedGlobalInfo() {
      return this.forcedGlobal == null ? null : this.forcedGlobal.getRule();
   }

   @Override
   public void writeState(ObjectOutputStream out) throws IOException {
      // These four fields are transient, so they are written by hand; readState must read them
      // back in this same order.
      out.writeObject(this.typeDef);
      out.writeObject(this.methodsByName);
      out.writeObject(this.superTypes);
      out.writeObject(this.subTypes);
   }

   @Override
   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      // The reads mirror writeState's order; any mismatch breaks the casts.
      this.typeDef = (Ref<ClassDecl>) in.readObject();
      this.methodsByName = (PersistentHashMap<String, FluentList<FunctionDescriptor>>) in.readObject();
      this.superTypes = (PersistentSet<TypeMeta>) in.readObject();
      this.subTypes = (PersistentSet<TypeMeta>) in.readObject();
   }

   public EngineResolvableRef createView(AnalysisEngine engine) {
      return new NameTableDataRef(this, engine);
   }

   @Override
   public int compareTo(@NotNull Object o) {
      if (this == o) {
         return 0;
      } else {
         int c = 0;
         c = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1);
         if (c != 0) {
            return c;
         } else {
            // Within one class, types are ordered by display name, so two types with equal display
            // names compare as 0.
            c = CompareUtils.compare(this.getDisplayName(), ((TypeMeta)o).getDisplayName(), 1);
            if (c != 0) {
               return c;
            } else {
               return 0;
            }
         }
      }
   }

   public boolean isDelegate() {
      if (!this.getLanguage().isDotNet()) {
         return false;
      } else {
         // Checks only direct supertypes, by raw name, against the two .NET delegate base types.
         Iterator iterator = this.getSuperTypeSet().iterator();

         TypeMeta st;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            st = (TypeMeta)iterator.next();
         } while(!st.getRawName().equals("System.Delegate") && !st.getRawName().equals("System.MulticastDelegate"));

         return true;
      }
   }

   public boolean isLambdaTypeName() {
      if (!this.getLanguage().isDotNet()) {
         return false;
      } else {
         // Only .NET types are considered, and they match by the "~lambda~type~" prefix of the
         // full name.
         return this.getFullName().startsWith("~lambda~type~");
      }
   }

    @Override
    public AbstractSourceLocation locate() {
       // Returns the same value as getLocation.
       return this.getLocation();
    }



}
