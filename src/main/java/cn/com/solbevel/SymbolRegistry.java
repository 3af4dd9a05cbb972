/*
 * Extends the NameTable with extra bookkeeping: type and Java-function aliases, an index of static
 * functions by simple name, typedef annotations and a TCHAR type. createTypes loads one module in
 * a fixed order, registering its class types first, then its global variables, then its functions,
 * which may be merged into or overload a function already stored under the same key, and finally
 * its module annotations as typedefs. Function-table changes run under funLock, and createTypes
 * takes typeLock before it. initialize swaps in a fresh registry as the primary context and keeps
 * the old one as secondary, from which mergeGlobalTypes then copies global types the primary
 * lacks.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.FilePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;

public class SymbolRegistry extends NameTable {
    /**
     * Map from simple static function name to static functions with that name.
     */
    private final HashMap<String, List<FunctionDescriptor>> staticFunctions = new HashMap<>();
    /**
     * Owner and file pairs for which a duplicate definition has already been reported.
     */
    protected static Set<Pair<String, FilePath>> reportedPairs = Collections.synchronizedSet(new HashSet<>());
    /**
     * Maps type alias names to the names they alias. Used to resolve types purely by name.
     */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();

    /**
     * Adds a type alias for the given name.
     *
     * @param name The name of the type to add an alias for.
     * @param alias The alias name.
     */
    public void addAlias(String name, String alias) {
        // A later call for the same name replaces the earlier alias.
        aliases.put(name, alias);
    }

    /**
     * Resolves the given name using aliases.
     *
     * @param name The name to resolve as a type alias
     * @param language The language context for the aliases
     */
    public TypeMeta resolveAlias(String name, Language2 language) {
        String alias = aliases.get(name);
        // A missing alias, or one naming itself, gives null instead of a lookup.
        if (alias == null || alias.equals(name)) return null;

        // The aliased name is resolved with lookupType in the given language context.
        return lookupType(alias, language);
    }

    /**
     * Maps names to the aliases used to look up Java functions.
     */
    private final Map<String, String> javaAliases = new ConcurrentHashMap<>();
    public void addJavaAlias(String name, String alias) {
        // Replaces any Java alias already stored for this name.
        javaAliases.put(name, alias);
    }


    public FluentList<FunctionDescriptor> findJavaAliasFunctions(String name) {
        String alias = javaAliases.get(name);
        // Same rule as resolveAlias: no alias, or a self-alias, returns null.
        if (alias == null || alias.equals(name)) return null;

        // Java aliases are looked up in the Java function table whatever language the caller works
        // in.
        return lookupFuns(Language2.JAVA, alias);
    }


    /**
     * Module annotations keyed by full name; filled by createTypes and read by getTypedef and
     * getTypedefType.
     */
    private final Map<String, Annotation> typedefs = new ConcurrentHashMap<>();

    @Override
    public FunctionDescriptor addFun(FunctionDescriptor fun) {
        // Held across both the static index update and super.addFun, so other funLock holders see
        // the two tables change together.
        synchronized (funLock) {
            if (fun.hasSecondaryMeta()) {
                // Only functions with secondary metadata, no owner, the STATIC modifier and a
                // language that supports static functions enter the static index; every function
                // still reaches super.addFun.
                if (fun.getOwner() == null && fun.hasModifiers(new Modifier[]{Modifier.STATIC})
                        && fun.getLanguage().supportsStaticFunctions()) {
                    // Functions named __file_scope_init are kept out of the static index.
                    if (!fun.getName().equals("__file_scope_init")) {
                        List<FunctionDescriptor> stat = staticFunctions.get(fun.getName());
                        if (stat == null) {
                            // The list for a name is created on first use; several static
                            // functions with one simple name, e.g. two named init in different
                            // files, share the list under init.
                            staticFunctions.put(fun.getName(), stat = new ArrayList<>());
                        }
                        stat.add(fun);
                    }
                }
            }
            // The descriptor returned by the base table is passed back; createTypes keeps using
            // that returned value rather than its own argument.
            return super.addFun(fun);
        }
    }

    /**
     * Returns a copy of the static functions registered under the given simple name.
     */
    public List<FunctionDescriptor> getStaticFunctions(String fname) {
        final List<FunctionDescriptor> found = staticFunctions.get(fname);
        // Unknown names give an empty list; otherwise a new ArrayList, so callers can change the
        // result without touching the index.
        return (found == null) ? Collections.emptyList() : new ArrayList<>(found);
    }

    /**
     * Registers the function under the given key in the function table of its language.
     * Fails if a different function is already registered under that key.
     */
    public void registerStaticFunction(String k, FunctionDescriptor fun) {
        synchronized (funLock) {
            // The key is looked up in the table of the function's own language.
            Map<String, FluentList<FunctionDescriptor>> scoped = getFuns(fun.getLanguage());
            FluentList<FunctionDescriptor> funs = scoped.get(k);
            if (funs != null) {
                // Checked only when assertions are enabled; without them just the first entry is
                // compared below.
                assert funs.size() == 1 : "static function " + k + " should be unique";
                // Identity comparison: registering the same instance again does nothing, while a
                // different descriptor under the key throws with both locations.
                if (funs.get(0) != fun) {
                    throw new IllegalStateException("Can't map in existing function: " + k
                            + " at: " + scoped.get(k).get(0).getLocation()
                            + " and also at: " + fun.getLocation());
                }
            } else {
                // New keys get a one-element list, keeping the uniqueness the assert above
                // expects.
                scoped.put(k, new FluentArrayList<>(new FunctionDescriptor[]{fun}));
            }
        }
    }

    /**
     * Initializes the declared type environment from all the top-level declarations
     * in the given module
     *
     * @param module The module whose top-level declarations are registered
     * @return The types declared by the module
     */
    public synchronized List<TypeMeta> createTypes(final CompilationUnit module) {
        // Collects every class type of the module, both those already known and those created
        // here, in member order.
        List<TypeMeta> types = new ArrayList<>();
        // Holds only newly created types, refreshed once all of them are registered.
        final List<TypeMeta> toComplete = new ArrayList<>();
        // Identity-keyed, so each ClassDecl instance maps to the already known type it matched.
        final Map<ClassDecl, TypeMeta> declCache = new IdentityHashMap<>();
        // Locks are taken in the order typeLock then funLock, inside the method's own lock on this
        // registry.
        synchronized (typeLock) {
            synchronized (funLock) {
                for (Declaration decl : module.getMembersView()) {
                    if (decl instanceof ClassDecl) {
                        ClassDecl cd = (ClassDecl) decl;
                        // Looked up by full name in the declaration's symbol scope; a hit reuses
                        // that type instead of creating one.
                        TypeMeta t = hasType(cd.getFullName(), cd.getSymbolScope()) ?
                                lookupType(cd.getFullName(), cd.getSymbolScope()) : null;
                        if (t != null) {
                            types.add(t);
                            declCache.put(cd, t);
                            // A reused type is neither re-added nor refreshed; it only gets this
                            // declaration set as its type definition below.
                            continue;
                        }

                        // All three dynamic-language branches build a DynamicType from the
                        // declaration; every other language gets a plain TypeMeta.
                        if (module.getLanguage().isPhp() && "~PHPGenericType".equals(cd.getFullName())) {
                            t = new DynamicType(cd);
                        } else if (module.getLanguage().isPython() && "~PythonGenericType".equals(cd.getFullName())) {
                            t = new DynamicType(cd);
                        } else if (module.getLanguage().isDynamic()) {
                            t = new DynamicType(cd);
                        } else {
                            t = new TypeMeta(cd);
                        }
                        // Registered before any refresh, so the refresh loop below runs with all
                        // of the module's new types already in the table.
                        addType(t);
                        types.add(t);
                        toComplete.add(t);
                    }
                }
                for (TypeMeta t : toComplete) {
                    t.refreshState();
                }
                for (Map.Entry<ClassDecl, TypeMeta> entry : declCache.entrySet()) {
                    // Types that already existed are given this module's ClassDecl as their type
                    // definition.
                    entry.getValue().setTypeDef(entry.getKey());
                }
                // Global variables are registered after all types and before any function of the
                // module.
                for (Declaration decl : module.getMembersView()) {
                    if (decl instanceof VariableDeclaration) {
                        ((VariableDeclaration) CompareUtils.cast(decl)).registerGlobal();
                    }
                }

                for (Declaration decl : module.getMembersView()) {
                    if (decl instanceof FunDecl) {
                        final FunDecl fun = (FunDecl) decl;
                        FunctionDescriptor override = null;
                        Language2 language = fun.getEnclosingModule().getLanguage();
                        // The language's function table is searched by the declaration's key; a
                        // match with no return type in the declaration leaves the existing entry
                        // untouched.
                        FluentList<FunctionDescriptor> previous = getFuns(language).get(fun.getKey());
                        if(previous == null){
                            // With no earlier entry, a builtin under the same key means nothing is
                            // added; otherwise a fresh descriptor is registered.
                            FunctionDescriptor builtin = getBuiltins(language).get(fun.getKey());
                            if (builtin == null) {
                                addFun(new FunctionDescriptor(fun)); // Basic
                            }
                        }else if(fun.getReturnType() == null){
                            // without a return type the existing entry is kept
                        }else if(previous.get(0).hasSecondaryMeta() || !NameTable.isActive(fun)) {
                            // add a new Overload
                            override = new FunctionDescriptor(fun);
                            // clazz can be null, this is ok
                            override.setOwner(previous.get(0).getOwner());
                            // Reached when the first earlier entry has secondary metadata or the
                            // declaration is not active; the new overload keeps that entry's
                            // owner, possibly null, and is replaced by whatever addFun returns.
                            override = addFun(override);
                            for(final FunctionDescriptor old : previous) {
                                for (Edge edge : old.getOutEdges()) {
                                    // Out-edges of every earlier descriptor are copied onto the
                                    // new overload, each rebuilt by withCallee with the overload
                                    // as callee and its original caller kept.
                                    override.addEdge(edge.withCallee(override));
                                }
                            }
                            // A redefinition warning needs a language that reports redefinitions,
                            // an owner, and a module that is not frozen.
                            if (override.getLanguage().reportsRedefinitions() && override.getOwner() != null && !fun.getEnclosingModule().isFrozen()) {
                                // reportedPairs is shared by all registries and add returns false
                                // for a pair already present, so each owner and file pair is
                                // warned about once.
                                if(reportedPairs.add(Pair.of(override.getOwner().getDisplayName(), override.getLocation().getFile()))) {
                                    ProjectLogger.warning(1214, new Object[]{override.getOwner().getDisplayName(), previous.get(0).getLocation().getFile(), override.getLocation().getFile().getPlatformSpecificString()});
                                }
                            }
                        }else{
                            // Remaining case: the first earlier entry lacks secondary metadata and
                            // the declaration is active with a return type, so the new descriptor
                            // is merged into that entry instead of becoming an overload.
                            previous.get(0).mergeFrom(new FunctionDescriptor(fun));
                        }
                        if(fun.getReturnType() == null){

                        }
                    }
                }
                final PersistentSet<Annotation> annotations = module.getModuleAnnotations();
                if (annotations != null) {
                    for (Annotation anno : annotations) {
                        // Each annotation's context is parented to this module before it is
                        // stored; a later annotation with the same full name replaces an earlier
                        // one.
                        anno.getContext().setParent(module);
                        putTypedef(anno.getFullName(), anno);
                    }
                }
            }
        }
        return types;
    }
    private void putTypedef(String name, Annotation anno) {
        typedefs.put(name, anno);
    }

    public TypeRef getTypedefType(String annotationName) {
        Annotation anno = typedefs.get(annotationName);
        // Unknown annotation names give null rather than a type.
        if (anno == null) return null;
        return anno.getType();
    }





    /// TCHAR type handling

    private PrimitiveParamType tcharType;

    public synchronized void setTcharType(PrimitiveParamType tchar) {
        assert tchar != null;
        // A second TCHAR type of a different kind is logged, but the new value is stored anyway,
        // so the last call wins.
        if (tcharType != null) {
            if (!tchar.sameKindAs(tcharType)) {
                ProjectLogger.severe("Incompatible TCHAR types seen: " + tcharType + " and " + tchar);
            }
        }
        ProjectLogger.severe("Set TCHAR type to: " + tchar);
        tcharType = tchar;
    }

    public synchronized PrimitiveParamType getSize() {
        // Falls back to TypeRef.CHAR until setTcharType has been called.
        return (tcharType == null) ? TypeRef.CHAR : tcharType;
    }

    /**
     * Same as {@link #getTypedefType} but returns the entire annotation.
     */
    public Annotation getTypedef(String name) {
        return typedefs.get(name);
    }

    public static void initialize(){
        // Order matters: the current primary must be saved as secondary before a fresh
        // SymbolRegistry takes its place.
        setSecondaryContext(getPrimaryContext());
        setPrimaryContext(new SymbolRegistry());

    }
    public static void mergeGlobalTypes() {
        for (Language2 lang : Language2.values()) {
            // Reads the secondary context, which initialize fills with the previous primary.
            Map<String, TypeMeta> types = getSecondaryContext().getTypes(lang);
            Map<String, TypeMeta> primaryTypes = getPrimaryContext().getTypes(lang);
            for (Map.Entry<String, TypeMeta> tentry : types.entrySet()) {
                // Only global types whose key is absent in the primary are copied, so a key
                // present in both keeps the primary's type.
                if (tentry.getValue().isGlobalType() && primaryTypes.get(tentry.getKey()) == null) {
                    primaryTypes.put(tentry.getKey(), tentry.getValue());
                }
            }
        }
    }
}
