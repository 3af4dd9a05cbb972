/*
 * Holds the analysis record for one function or method: its names, owning type or namespace,
 * return and parameter types, argument-count limits, rest-parameter positions and modifiers. A
 * record is built either from explicit values or from a parsed FunDecl, and the language then
 * decides renaming, counting and receiver rules. Naming methods derive printable forms from the
 * owner, the namespace and the language separator. Call-graph edges are stored on both functions
 * of an edge, and addEdge keeps the two persistent sets in step under locks. Override checks
 * compare names, ancestry and parameter types from the second slot on; getSuperMethods and
 * getErasedDescriptor cache their results on first use, and writeState and readState save and
 * restore the transient fields in one fixed order.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import cn.com.solbevel.util.SourceFileBase;
import cn.com.solbevel.util.CompareUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SerializerAnnotation
public class FunctionDescriptor implements Language, Persistable, SymbolMeta
{
    /**
     * Key that getOverloads looks up, that overridesFrom matches against declared names, and that
     * compareTo orders by after the class name.
     */
    private final String uniqueName;
    @NotNull
    private final String name;

    /**
     * Set only for languages with special names or Python-like ones; while null, getSimpleName
     * falls back to name and getSourceName may return null.
     */
    private String simpleName = null;
    private String moduleName = null;
    private boolean marked = false;
    /**
     * Type parameters of the function, filled by the FunDecl constructor by prepending, so they
     * end up in reverse declaration order; typeBindings maps each one to its resolved type.
     */
    private FluentList<NamedParamType> typeArgs = FluentArrayList.empty();
    private PersistentHashMap<NamedParamType, TypeMeta> typeBindings = PMap.empty();
    /**
     * The FunDecl constructor sets this to null when no parameter has a name, so callers must
     * handle a null list.
     */
    private List<String> paramNames;
    private transient TypeRef methodType;
    private transient TypeRef rawMethodType;
    private transient TypeRef[] paramTypes;
    /**
     * Raw parameter types; the FunDecl constructor builds it by prepending, giving reverse
     * declaration order, while the other constructor keeps the order of the given array.
     */
    private transient FluentList<TypeRef> paramTypeSet;
    private transient TypeRef[] extraParamTypes;
    private transient TypeMeta owner;
    private transient Ref<FunDecl> declaration;
    private transient Ref<FunDecl> secondaryDeclaration;
    /**
     * As addEdge fills them, outEdges holds edges whose callee is this function and inEdges holds
     * edges whose caller is this function.
     */
    private transient PersistentSet<Edge> outEdges = PersistentSet.empty();
    private transient PersistentSet<Edge> inEdges = PersistentSet.empty();
    protected transient PersistentSet<ClassDescriptor> annotations = new PersistentSet<>();
    protected transient PersistentSet<ClassDescriptor> metadata = new PersistentSet<>();
    protected final ScopedName namespace;
    private Language2 language;
    private ModifierSet flags;
    /**
     * Final, so the limits fixed by a constructor survive updateSignature and setParamTypes;
     * maxArgCount is Integer.MAX_VALUE for variadic functions.
     */
    private final int minArgCount;
    private final int maxArgCount;
    private final boolean variadic;
    /**
     * Parameter positions of the map-rest and plain rest parameter, or -1 when there is none.
     */
    private final int mapRestParamIndex;
    private final int restParamIndex;
    private boolean exported = false;
    private List<String> declaredNames = null;
    private boolean unresolved = false;
    private SourceFileBase sourceLocation;
    /**
     * Stays a location that has a file; the constructors, setDeclaration and setPrimaryMeta all
     * drop file-less locations.
     */
    private SourceLocation primaryMeta;
    private SourceLocation secondaryMeta;
    private SourceLocation tertiaryMeta;
    private boolean hidden = false;
    private int refCount;
    private int maxDepth;
    /**
     * Cache for getSuperMethods; null until the first call.
     */
    private Set<FunctionDescriptor> overriders;
    private TypeRef erasedDescriptor;
    /**
     * Per-argument call records keyed by argument index, created on the first recordArgBinding.
     */
    private Map<Integer, CallArgInfo> argBindings;
    private Set<Environment> usedTypes;
    /**
     * One set per parameter position, allocated with paramTypes.length slots on the first
     * non-empty store.
     */
    private Set<Environment>[] paramUsedTypes;
    private PersistentSet<String> baseNames;
    private PersistentSet<String> extraNames;

    {
        // Runs before either constructor body, so both construction paths start from these
        // defaults.
        Profiler.trackObject(this, "FunMeta");
        overriders = null;
        erasedDescriptor = null;
        usedTypes = null;
        paramUsedTypes = null;
        baseNames = PersistentSet.empty();
        extraNames = PersistentSet.empty();
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public boolean isLibrary()
    {
        return flags.hasAll(Modifier.LIBRARY);
    }

    public FunctionDescriptor(TypeMeta owner, String uniqueName, String name, TypeRef returnType, List<String> paramNames, TypeRef[] paramTypes, ModifierSet flags, boolean variadic, SourceLocation location, SourceFileBase sourceFile)
    {
        this(owner, null, uniqueName, name, returnType, paramNames, paramTypes, flags, variadic, location, sourceFile);
    }

    public FunctionDescriptor(String uniqueName, String name, ScopedName scope, TypeRef returnType, List<String> paramNames, TypeRef[] paramTypes, ModifierSet flags, boolean variadic, SourceLocation location, SourceFileBase sourceFile)
    {
        this(null, scope, uniqueName, name, returnType, paramNames, paramTypes, flags, variadic, location, sourceFile);
    }

    private FunctionDescriptor(TypeMeta owner, ScopedName namespace, String uniqueName, @NotNull String name, TypeRef methodType, List<String> paramNames, TypeRef[] paramTypes, ModifierSet flags, boolean variadic, SourceLocation location, SourceFileBase sourceFile)
    {
        // A null name, return type, parameter array or parameter entry is a caller error, caught
        // only when assertions are on.
        assert uniqueName != null && name != null && methodType != null && paramTypes != null;

        // One of the two must be present, because the language below is taken from the owner when
        // there is one and from the namespace otherwise.
        assert namespace != null || owner != null;
        for (TypeRef od : paramTypes)
        {
            assert od != null;
        }
        this.uniqueName = uniqueName;
        this.name = name;
        this.methodType = methodType;
        rawMethodType = methodType;
        this.paramNames = paramNames;
        this.paramTypes = paramTypes;
        paramTypeSet = new FluentArrayList<>(paramTypes);
        this.owner = owner;
        this.namespace = namespace;
        language = owner != null ? owner.getLanguage() : namespace.getNamespace();
        this.flags = flags;
        sourceLocation = sourceFile;
        if (location != null && location.hasFile())
        {
            primaryMeta = location;
        }
        // No defaults are known on this path, so every parameter is required: three parameters
        // give min 3 and max 3, or max Integer.MAX_VALUE when variadic.
        minArgCount = paramTypes.length;
        this.variadic = variadic;
        maxArgCount = this.variadic ? Integer.MAX_VALUE : paramTypes.length;
        mapRestParamIndex = -1;
        restParamIndex = -1;
        if (this.language.isPythonLike())
        {
            assert this.name != null;
            // The marker prefix is eight characters long, so substring(8) removes exactly it.
            if (this.name.startsWith("~python~"))
            {
                this.simpleName = this.name.substring(8);
            }
            else
            {
                this.simpleName = normalizeName(this.name);
            }
        }
    }

    public FunctionDescriptor(FunDecl decl)
    {
        language = decl.getSymbolScope();
        String declName = decl.getName();
        uniqueName = decl.getKey();
        flags = decl.getHandler();

        // The false and true forms of the formula become methodType and rawMethodType
        // respectively.
        methodType = decl.getNameNode().resolveFormula(false);
        rawMethodType = decl.getNameNode().resolveFormula(true);

        // An owner is looked up only when the declaration sits directly in a class declaration;
        // otherwise it starts as null.
        owner = decl.getParent() instanceof ClassDecl ? NameTable.getPrimaryContext().lookupType(((ClassDecl) decl.getParent()).getFullName(), language) : null;
        if (owner != null && (decl.getSymbolScope().isJavaLike() || decl.getSymbolScope().isScripting()))
        {
            // Renaming constructors to the owner's simple name and class initialisers to
            // "<static>" is what lets isConstructor and isStaticInit recognise them later.
            if (declName.equals("init^"))
            {
                declName = owner.getSimpleName();
            }
            else if (declName.equals("clinit^"))
            {
                declName = "<static>";
            }
        }
        this.name = declName;
        if (language.supportsSpecialName())
        {
            // For Python-like languages the value set here is replaced just below.
            simpleName = decl.getPackageName();
        }
        if (this.language.isPythonLike())
        {
            assert declName != null;
            if (declName.startsWith("~python~"))
            {
                simpleName = declName.substring(8);
            }
            else
            {
                simpleName = normalizeName(declName);
            }
        }
        String pkg = decl.getPackage();
        if (pkg != null)
        {
            namespace = ScopedName.of(pkg, language);
        }
        else
        {
            namespace = ScopedName.of(language);
        }
        // For package-named languages the owner is replaced by the type named after the module:
        // package "a.b" with module "m" looks up "a_b_m", and without a package just "m".
        if (language.hasPackageNames())
        {
            moduleName = decl.getOwner();
            if (moduleName != null && !moduleName.isEmpty())
            {
                String _moduleName = moduleName;
                if (pkg != null && !pkg.isEmpty())
                {
                    _moduleName = pkg.replaceAll("\\.", "_") + "_" + moduleName;
                }
                owner = NameTable.getPrimaryContext().lookupType(_moduleName, language);
            }
        }
        // A declaration reference and secondaryMeta are kept only when a return type is present,
        // so hasSecondaryMeta reports whether this happened.
        if (decl.getReturnType() != null)
        {
            declaration = ProgramNode.childrenOf(decl);
            secondaryMeta = decl.getReturnType().getLocation();
            language = decl.getSymbolScope();
        }
        sourceLocation = decl.getEnclosingModule().getUnit();
        if (decl.getLocation().hasFile())
        {
            primaryMeta = decl.getLocation();
        }
        // extraParamTypes stays null when there are no argument declarations.
        List vl = decl.getArgDecls();
        if (!vl.isEmpty())
        {
            extraParamTypes = new TypeRef[vl.size()];
            for (int i = 0; i < vl.size(); i++)
            {
                extraParamTypes[i] = ((CompositeNode) vl.get(i)).getFormula();
            }
        }
        declaredNames = decl.getModifierList();
        List list = decl.getNestedDecls();
        paramNames = Lists.newArrayList();
        paramTypes = new TypeRef[list.size()];
        paramTypeSet = FluentArrayList.empty();

        boolean hasRest = false;
        int mapRestParamIndex = -1;
        int restParamIndex = -1;
        // Becomes the index of the first parameter with a default value: for (a, b = 1, c = 2) it
        // ends as 1, so at least one argument is required.
        int requiredCount = list.size();
        boolean hasOptional = false;
        boolean nonTyped = false;
        for (int i = 0; i < list.size(); i++)
        {
            VariableDeclaration li = (VariableDeclaration) list.get(i);
            CompositeNode lc = li.getScope();
            paramTypes[i] = lc.resolveFormula(false);
            paramTypeSet = paramTypeSet.prepend(lc.resolveFormula(true));
            String s2 = li.getName();
            paramNames.add(s2);
            if (s2 != null)
            {
                nonTyped = true;
            }
            // A parameter without a default after one with a default is reported with code 1394,
            // except in languages where arguments are named.
            if (hasOptional && li.getLiteral() == null && !language.isInitiallyNamed())
            {
                ProjectLogger.severe(1394, new Object[]{li.getLocation()});
            }
            if (!hasOptional && li.getLiteral() != null)
            {
                requiredCount = i;
                hasOptional = true;
            }
            // A plain parameter after a map-rest parameter is reported with code 1394 only when
            // the map-rest parameter sits above index 0.
            if (li.containsModifiers(Modifier.REST_PARAM))
            {
                hasRest = true;
                restParamIndex = i;
            }
            else if (li.containsModifiers(Modifier.MAP_REST_PARAM))
            {
                hasRest = true;
                mapRestParamIndex = i;
            }
            else if (mapRestParamIndex > 0)
            {
                ProjectLogger.severe(1394, new Object[]{li.getLocation()});
            }
        }
        // nonTyped becomes true as soon as any parameter has a name.
        if (!nonTyped)
        {
            paramNames = null;
        }

        // Without any default every parameter is required.
        if (!hasOptional)
        {
            requiredCount = list.size();
        }

        minArgCount = requiredCount;
        // Static declarations count as variadic as well as ones with a rest parameter, which lifts
        // maxArgCount to Integer.MAX_VALUE.
        variadic = decl.isStatic() || hasRest;
        maxArgCount = variadic ? Integer.MAX_VALUE : paramTypes.length;
        this.mapRestParamIndex = mapRestParamIndex;
        this.restParamIndex = restParamIndex;
        for (TypeParamDecl le : decl.getMembers())
        {
            // Each type parameter becomes a named type tied to this declaration, and its resolved
            // type is stored under it in typeBindings.
            NamedParamType oq = TypeRef.forName(le.getDeclaredName(), ProgramNode.childrenOf(decl));
            typeArgs = typeArgs.prepend(oq);
            typeBindings = typeBindings.put(oq, le.resolveType());
        }
    }

    /**
     * Turns "foo~file~function" into "import_foo"; any other name is returned unchanged.
     */
    private static String normalizeName(String s)
    {
        if (s.endsWith("~file~function"))
        {
            return "import_" + s.substring(0, s.length() - "~file~function".length());
        }
        return s;
    }

    public void markMarked()
    {
        marked = true;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setExtraParamTypes(TypeRef[] q)
    {
        this.extraParamTypes = q;
    }

    public TypeRef[] getExtraParamTypes()
    {
        return extraParamTypes;
    }

    public List<String> getDeclaredNames()
    {
        return declaredNames;
    }

    public void setDeclaredNames(List<String> list)
    {
        declaredNames = list;
    }

    @Override
    public Language2 getLanguage()
    {
        return language;
    }

    public boolean isPublic()
    {
        return hasModifiers(Modifier.PUBLIC);
    }

    /**
     * A function without an owner counts as static here.
     */
    public boolean isStaticOrTopLevel()
    {
        if (owner == null || hasModifiers(Modifier.STATIC))
        {
            return true;
        }
        else return false;
    }

    public boolean isFinalOrTopLevel()
    {
        if (owner == null || hasModifiers(Modifier.FINAL))
        {
            return true;
        }
        else return false;
    }

    public boolean isAbstract()
    {
        return hasModifiers(Modifier.ABSTRACT);
    }

    public boolean isSynthetic()
    {
        return hasModifiers(Modifier.SYNTHETIC);
    }

    /**
     * True only for methods that have an owner, lack STATIC and are not constructors.
     */
    public boolean isFreeFunction()
    {
        return !isStaticOrTopLevel() && !isConstructor();
    }

    public boolean isInferred()
    {
        return hasModifiers(Modifier.INFERRED);
    }

    /**
     * Java-like, scripting and file-based owners match by the owner's simple name, which the
     * FunDecl constructor gives to "init^" declarations; initially-named languages keep "init^"
     * itself.
     */
    public boolean isConstructor()
    {
        TypeMeta ou = getOwner();
        if (ou == null)
        {
            return false;
        }
        Language2 ne = ou.getLanguage();
        if (ne.isJavaLike() || ne.isScripting() || ne.isFileBased())
        {
            return name.equals(ou.getSimpleName());
        }
        if (ne.isInitiallyNamed())
        {
            if ("init^".equals(name))
            {
                return true;
            }
            else return false;
        }
        return false;
    }

    /**
     * A file-based function counts as the module function when it is named "~" followed by its
     * owner's name, for example "~util" in owner "util".
     */
    public boolean isModuleFunction()
    {
        if (getLanguage().isFileBased() && getOwner() != null)
        {
            if (name.equals("~" + getOwner().getName()))
            {
                return true;
            }
            else return false;
        }
        return false;
    }

    /**
     * "<static>" is the name the FunDecl constructor gives to "clinit^" declarations in Java-like
     * and scripting languages.
     */
    public boolean isStaticInit()
    {
        if (getLanguage().isJavaLike() || getLanguage().isScripting())
        {
            return "<static>".equals(name);
        }
        if (getLanguage().isFileBased())
        {
            if ("__file_scope_init".equals(name))
            {
                return true;
            }
            else return false;
        }
        return false;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean z)
    {
        hidden = z;
    }

    @Override
    public TypeRef getReturnType()
    {
        return methodType;
    }

    @Override
    public TypeMeta getOwner()
    {
        return owner;
    }

    /**
     * The name of the declaring type, as TypeMeta.getName gives it; empty for a top-level function.
     */
    public String getClassName()
    {
        return owner != null ? owner.getName() : "";
    }

    @Override
    public ScopedName getNamespace()
    {
        return namespace;
    }

    public FluentList<NamedParamType> getTypeArgs()
    {
        return typeArgs;
    }

    public TypeMeta getTypeBinding(NamedParamType oq)
    {
        return typeBindings.get(oq);
    }

    /**
     * Skips the first i parameters: with parameter types (T0, T1, T2), toSignature(1) yields the
     * full name followed by "(T1, T2)".
     */
    public String toSignature(int i)
    {
        StringBuilder builder = new StringBuilder(getFullName());
        builder.append('(');
        for (int j = i; j < paramTypes.length; j++)
        {
            TypeRef od = paramTypes[j];
            builder.append(od.getDisplayName());
            if (j < paramTypes.length - 1)
            {
                builder.append(", ");
            }
        }
        builder.append(')');
        return builder.toString();
    }

    /**
     * Applies the same prefix stripping and renaming as the constructors, but to the stored name.
     */
    public String getDisplayName()
    {
        String s = getName();
        if (this.language.isPythonLike())
        {
            if (s.startsWith("~python~"))
            {
                s = s.substring(8);
            }
            else
            {
                s = normalizeName(s);
            }
        }
        return s;
    }

    @Override
    public String getFullName()
    {
        StringBuilder builder = new StringBuilder();
        // Module-like owners give a bracketed form: owner Foo and name bar give "-[Foo bar]", and
        // a raw owner name starting "meta~" gives '+' instead of '-'.
        if (owner != null && owner.getLanguage().isModuleLike())
        {
            if (owner.getRawName().startsWith("meta~"))
            {
                builder.append('+');
            }
            else
            {
                builder.append('-');
            }

            builder.append('[');
            builder.append(owner.toString());
            builder.append(' ');
            builder.append(getDisplayName());
            builder.append(']');
            return builder.toString();
        }
        // Otherwise the owner or a named, non-anonymous namespace is joined by its language's
        // separator; with neither, only the display name remains.
        if (owner != null)
        {
            builder.append(owner.toString());
            builder.append(owner.getLanguage().getSeparator());
        }
        else if (namespace.getName() != null && !namespace.isAnonymous())
        {
            builder.append(namespace.getName());
            builder.append(namespace.getNamespace().getSeparator());
        }

        builder.append(getDisplayName());
        return builder.toString();
    }

    @Override
    public String getSourceName()
    {
        StringBuilder builder = new StringBuilder();
        // Uses simpleName rather than the display name, and returns null when there is no
        // simpleName and no owner with a source name.
        if (owner != null && owner.getLanguage().isModuleLike() && simpleName != null)
        {
            if (owner.getRawName().startsWith("meta~"))
            {
                builder.append('+');
            }
            else
            {
                builder.append('-');
            }

            builder.append('[');
            builder.append(owner.toString());
            builder.append(' ');
            builder.append(simpleName);
            builder.append(']');
            return builder.toString();
        }
        if (owner != null)
        {
            String ownerName = owner.getSourceName();
            if (simpleName != null || ownerName != null)
            {
                // Falls back to the owner's full name when the owner has no source name but this
                // function has a simpleName.
                builder.append(ownerName != null ? ownerName : owner.getFullName());
                builder.append(owner.getLanguage().getSeparator());
                builder.append(simpleName != null ? simpleName : name);
                return builder.toString();
            }
        }
        else if (simpleName != null)
        {
            if (namespace.getName() != null && !namespace.isAnonymous())
            {
                builder.append(namespace.getName());
                builder.append(namespace.getNamespace().getSeparator());
            }
            builder.append(simpleName);
            return builder.toString();
        }
        return null;
    }

    /**
     * Computed once under this object's lock and then kept, so methods added to owner types later
     * are not reflected.
     */
    public synchronized Collection<FunctionDescriptor> getSuperMethods()
    {
        if (overriders == null)
        {
            overriders = collectSuperMethods();
        }
        return overriders;
    }

    /**
     * Replaces parameter types, names and return type and adds the given modifiers; the
     * argument-count limits, paramTypeSet and a cached erased descriptor keep their earlier
     * values.
     */
    public synchronized void updateSignature(NameTable og, CompositeNode lc, List<VariableDeclaration> list, ModifierSet os)
    {
        TypeRef[] params = new TypeRef[list.size()];
        List<String> paramNames = Lists.newArrayList();
        for (int i = 0; i < list.size(); i++)
        {
            params[i] = list.get(i).getType();
            paramNames.add(list.get(i).getName());
        }
        this.paramTypes = params;
        this.paramNames = paramNames;
        methodType = lc.getFormula();
        flags = flags.union(os);
    }

    /**
     * Top-level and static functions have no super methods; for others, every method of the
     * owner's lookup with the same name is filtered.
     */
    private PersistentSet<FunctionDescriptor> collectSuperMethods()
    {
        PersistentSet<FunctionDescriptor> um = PersistentSet.empty();
        if (owner == null)
        {
            return um;
        }
        if (hasModifiers(Modifier.STATIC))
        {
            return um;
        }
        PersistentSet<FunctionDescriptor> ub = owner.findMethods(name);
        // keep only methods of other types with a matching signature
        for (FunctionDescriptor oa : ub)
        {
            // Entries from a different owner whose signature matches are kept; every other entry,
            // including this function itself, is removed.
            if (oa.owner != owner && matchesSignature(oa))
            {
                continue;
            }
            ub = ub.minus(oa);
        }
        return ub;
    }

    /**
     * Requires equal parameter counts and a non-static other function, then compares display names
     * from index 1, so (A, int) and (B, int) match.
     */
    public boolean matchesSignature(FunctionDescriptor oa)
    {
        if (oa.paramTypes.length != paramTypes.length)
        {
            return false;
        }
        else if (oa.hasModifiers(Modifier.STATIC))
        {
            return false;
        }
        for (int i = 1; i < oa.paramTypes.length; i++)
        {
            if (!oa.paramTypes[i].getDisplayName().equals(paramTypes[i].getDisplayName()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first entry with the same name and a matching signature; a null list or a
     * function that is not a free function gives null.
     */
    public FunctionDescriptor findMatching(FluentList<FunctionDescriptor> uz)
    {
        if (uz == null)
        {
            return null;
        }
        if (!isFreeFunction())
        {
            return null;
        }
        for (FunctionDescriptor fd : uz)
        {
            if (fd.getName().equals(getName()) && matchesSignature(fd))
            {
                return fd;
            }
        }

        return null;
    }

    /**
     * Two functions share a hierarchy when they are equal, when either lies in the other's super
     * methods, or when their super methods overlap; both caches get filled.
     */
    public boolean shareHierarchy(FunctionDescriptor oa)
    {
        if (oa.equals(this))
        {
            return true;
        }
        Collection<FunctionDescriptor> superMethods = oa.getSuperMethods();
        Collection<FunctionDescriptor> superMethods1 = getSuperMethods();
        if (superMethods1.contains(oa))
        {
            return true;
        }
        if (superMethods.contains(this))
        {
            return true;
        }
        for (FunctionDescriptor method : superMethods)
        {
            if (superMethods1.contains(method))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        return toSignature(0);
    }

    /**
     * Drops as many leading parameters as countHiddenParams finds, so a method with a receiver and
     * an outer-class parameter prints from index 2.
     */
    public String describe()
    {
        return toSignature(countHiddenParams());
    }

    /**
     * Adds one for each of receiver, external-like parameter and outer-class parameter, giving a
     * value from 0 to 3.
     */
    public int countHiddenParams()
    {
        int i = 0;
        if (hasReceiver())
        {
            i++;
        }
        if (isExternalLike())
        {
            i++;
        }
        if (hasOuterClassParam())
        {
            i++;
        }
        return i;
    }

    /**
     * Anonymous-scope languages need only an owner; initially-named ones need no STATIC modifier;
     * raw-dispatch languages never have a receiver, and all others have one unless static or
     * top-level.
     */
    public boolean hasReceiver()
    {
        if (getLanguage().isAnonymousScope())
        {
            if (owner != null)
            {
                return true;
            }
            else return false;
        }
        if (getLanguage().isInitiallyNamed())
        {
            return !hasModifiers(Modifier.STATIC);
        }
        if (isRawKind() || isStaticOrTopLevel())
        {
            return false;
        }
        return true;
    }

    public boolean isRawKind()
    {
        return getLanguage().isRawDispatch();
    }

    /**
     * The rules depend on the language: global-namespace languages, module languages with a
     * globals-type parameter, top-level-function languages, or a first parameter marked as a rest
     * parameter.
     */
    public boolean isExternalLike()
    {
        if (getLanguage().hasVbGlobals())
        {
            ScopedName op = getNamespace();
            if (op == null)
            {
                if (owner != null)
                {
                    op = owner.getNamespace();
                }
                assert op != null;
            }

            // A named namespace other than "cf.runtime" counts as external; when the function has
            // no namespace of its own, the owner's namespace is used.
            String s = op.getName();
            if (s != null && !"cf.runtime".equals(s))
            {
                return true;
            }
            return false;
        }
        if (getLanguage().isVbModule())
        {
            // The globals parameter is expected right after the receiver, at index 1 with a
            // receiver and at index 0 without one.
            int index = hasReceiver() ? 1 : 0;
            if (paramTypes.length <= index)
            {
                return false;
            }
            TypeRef od = paramTypes[index];
            if (!od.isClassType())
            {
                return false;
            }
            if ("~VBSGlobalsType".equals(((ClassType) od.getUpperBound()).toString()))
            {
                return true;
            }
        }
        else
        {
            if (getLanguage().isTopLevelFunc())
            {
                return true;
            }
            FunDecl kr = getDeclaration();
            if (kr != null)
            {
                List list = kr.getNestedDecls();
                if (!list.isEmpty())
                {
                    return ((VariableDeclaration) list.get(0)).containsModifiers(Modifier.REST_PARAM);
                }
            }
        }
        return false;
    }

    public boolean hasOuterClassParam()
    {
        // Java-like only: the second parameter must be named "outer~this", and fewer than two
        // names or a null name list give false.
        if (getLanguage().isJavaLike() && paramNames != null && paramNames.size() >= 2 && "outer~this".equals(paramNames.get(1)))
        {
            return true;
        }
        else return false;
    }

    /**
     * Only free functions can be duplicates; it needs an equal name, an equal return type, equal
     * counts and equal parameter types from index 1, and a function is never its own duplicate.
     */
    public boolean isDuplicateOf(FunctionDescriptor oa)
    {
        if (!isFreeFunction() || equals(oa))
        {
            return false;
        }
        if (!name.equals(oa.name) || !methodType.equals(oa.methodType) || paramTypes.length != oa.paramTypes.length)
        {
            return false;
        }
        for (int i = 1; i < paramTypes.length; i++)
        {
            if (!paramTypes[i].equals(oa.paramTypes[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Two class types match when the first is a subtype of the second; other types must be equal.
     */
    private boolean sameParamType(TypeRef od, TypeRef od1)
    {
        if (od.isClassType() && od1.isClassType())
        {
            return od.getTypeMeta().isSubtypeOf(od1.getTypeMeta());
        }

        return od.equals(od1);
    }

    /**
     * The checks run in order: a marked function never overrides; the other function must be a
     * distinct free function with the same name, and its owner must be among this owner's
     * ancestors.
     */
    public boolean overridesFrom(FunctionDescriptor oa)
    {
        if (isMarked())
        {
            return false;
        }
        if (!oa.isFreeFunction() || equals(oa))
        {
            return false;
        }
        if (!name.equals(oa.name))
        {
            return false;
        }
        if (owner == null || oa.owner == null)
        {
            return false;
        }
        if (!owner.getAncestors().contains(oa.owner))
        {
            return false;
        }
        Language2 ne = getLanguage();
        // For these languages, name and ancestry are enough to decide.
        if (ne.isAnonymousScope() || ne.isPythonLike())
        {
            return true;
        }
        // A declared-name list, when present, decides on its own by matching the other function's
        // unique name; otherwise the return type and parameter types from index 1 must be equal.
        if (getDeclaredNames() != null)
        {
            for (String s : getDeclaredNames())
            {
                if (oa.getUniqueName().equals(s))
                {
                    return true;
                }
            }
            return false;
        }
        if (!methodType.equals(oa.methodType) || paramTypes.length != oa.paramTypes.length)
        {
            return false;
        }
        for (int i = 1; i < paramTypes.length; i++)
        {
            if (!paramTypes[i].equals(oa.paramTypes[i]))
            {
                return false;
            }
        }
        return true;
    }

    public void markUnresolved()
    {
        unresolved = true;
    }

    public boolean isUnresolved()
    {
        return unresolved;
    }

    @Nullable
    public FunDecl getDeclaration()
    {
        // Fails with a message naming the actual class when the reference resolves to something
        // other than a FunDecl.
        assert declaration == null || declaration.resolve() instanceof FunDecl : "bad type: " + declaration.resolve().getClass().getName();

        // Hidden while the function is marked unresolved; getDeclarationOrNull ignores that flag.
        return declaration != null && !unresolved ? declaration.resolve() : null;
    }

    public FunDecl getDeclarationOrNull()
    {
        return declaration == null ? null : declaration.resolve();
    }

    public Ref<FunDecl> getDeclarationRef()
    {
        return unresolved ? null : declaration;
    }

    /**
     * The location is taken only when it has a file, but the source file is always replaced, even
     * by null.
     */
    public void setDeclaration(Ref<FunDecl> declaration, SourceLocation location, SourceFileBase sourceFile)
    {
        this.declaration = declaration;
        if (location != null && location.hasFile())
        {
            this.primaryMeta = location;
        }

        sourceLocation = sourceFile;
    }

    public boolean hasSecondaryMeta()
    {
        if (secondaryMeta != null)
        {
            return true;
        }
        else return false;
    }

    public SourceLocation getPrimaryMeta()
    {
        return primaryMeta;
    }

    /**
     * File-less locations are ignored here, while setSecondaryMeta accepts any value including
     * null.
     */
    public void setPrimaryMeta(SourceLocation location)
    {
        if (location != null && location.hasFile())
        {
            primaryMeta = location;
        }
    }

    public SourceLocation getSecondaryMeta()
    {
        return secondaryMeta;
    }

    public void setSecondaryMeta(SourceLocation location)
    {
        secondaryMeta = location;
    }

    /**
     * Takes oa's declaration, secondary location, parameter names and language when this function
     * has no secondary location or already has a file-backed one; otherwise, if oa's declaration
     * is active, it takes only its location.
     */
    public void mergeFrom(FunctionDescriptor oa)
    {
        boolean hasSourceLocation = getPrimaryMeta() != null && getPrimaryMeta().hasFile();
        if (!hasSecondaryMeta() || hasSourceLocation)
        {
            if (oa.hasSecondaryMeta())
            {
                Ref<FunDecl> ka = oa.getDeclarationRef();
                ProgramNode node = ka != null ? ka.resolve() : null;
                setDeclaration(ka, node != null ? node.getLocation() : null, oa.getSourceLocation());
                setSecondaryMeta(oa.getSecondaryMeta());
                setParamNames(oa.getParamNames());
                language = oa.getLanguage();
            }
            else if (NameTable.isActive(oa.getDeclaration()))
            {
                setPrimaryMeta(oa.getDeclaration().getLocation());
                language = oa.getLanguage();
            }
        }
        // hasSourceLocation was computed before the steps above, so a file-backed primary location
        // from oa still fills in when this function had none at the start.
        boolean overrideHasSourceLocation = oa.getPrimaryMeta() != null && oa.getPrimaryMeta().hasFile();
        if (!hasSourceLocation && overrideHasSourceLocation)
        {
            setPrimaryMeta(oa.getPrimaryMeta());
        }
    }

    /**
     * Afterwards hasDeclaration and hasSecondaryMeta are false; the primary location stays.
     */
    public void clearDeclaration()
    {
        declaration = null;
        secondaryMeta = null;
    }

    /**
     * Built from the return and parameter types current at the first call and then reused.
     */
    public TypeRef getErasedDescriptor()
    {
        if (erasedDescriptor == null)
        {
            erasedDescriptor = TypeRef.functionType(methodType, paramTypes);
        }
        return erasedDescriptor;
    }

    @Override
    public void addModifiers(Modifier... ots)
    {
        // The modifier set cannot be changed through these interface methods; updateSignature and
        // markWebService replace it with a derived set instead.
        throw new RuntimeException("Unsupported method");
    }

    @Override
    public void removeModifiers(Modifier... ots)
    {
        throw new RuntimeException("Unsupported method");
    }

    @Override
    public boolean hasModifiers(Modifier... ots)
    {
        // True only when every given modifier is present.
        return flags.hasAll(ots);
    }

    @Override
    public ModifierSet getHandler()
    {
        return flags;
    }

    public boolean hasDeclaration()
    {
        if (declaration != null && !unresolved)
        {
            return true;
        }
        else return false;
    }

    @NotNull
    public PersistentSet<Edge> getOutEdges()
    {
        return outEdges;
    }

    @NotNull
    public PersistentSet<Edge> getInEdges()
    {
        return inEdges;
    }

    /**
     * Returns the callers of the edges in outEdges, which addEdge fills with edges whose callee is
     * this function.
     */
    public Set<FunctionDescriptor> getOutNeighbors()
    {
        Set<FunctionDescriptor> set = new HashSet<>();
        for (Edge nt : getOutEdges())
        {
            set.add(nt.getCaller());
        }
        return set;
    }

    /**
     * Returns the callees of the edges in inEdges, which addEdge fills with edges whose caller is
     * this function.
     */
    public Set<FunctionDescriptor> getInNeighbors()
    {
        return getInEdges().stream().map(Edge::getCallee).collect(Collectors.toSet());
    }

    /**
     * Same as getOutNeighbors, keeping only functions whose declaration is present and resolved.
     */
    public Set<FunctionDescriptor> getOutDefined()
    {
        Set<FunctionDescriptor> set = new HashSet<>();
        for (Edge nt : getOutEdges())
        {
            FunctionDescriptor oa = nt.getCaller();
            if (oa.hasDeclaration())
            {
                set.add(oa);
            }
        }
        return set;
    }

    public Set<FunctionDescriptor> getInDefined()
    {
        return getInEdges().stream().map(Edge::getCallee).filter(FunctionDescriptor::hasDeclaration).collect(Collectors.toSet());
    }

    /**
     * Only edges whose callee is this function are accepted, else IllegalArgumentException; it
     * returns true when the edge was not yet recorded.
     */
    public synchronized boolean addEdge(Edge nt)
    {
        if (!nt.getCallee().equals(this))
        {
            throw new IllegalArgumentException();
        }
        // the edge is recorded on both ends; the two sides must agree
        PersistentSet<Edge> u = outEdges;
        outEdges = outEdges.plus(nt);
        // An unchanged set instance is read as the edge already being present.
        boolean z = u != outEdges;
        FunctionDescriptor oa = nt.getCaller();
        boolean z2;
        // The caller's inEdges are written while only this object's lock is held, so a lock on the
        // class stops two callees adding to the same caller at once.
        synchronized (FunctionDescriptor.class)
        {
            PersistentSet<Edge> v = oa.inEdges;
            oa.inEdges = oa.inEdges.plus(nt);
            z2 = v != oa.inEdges;
        }
        // When assertions are on, an edge present on one end but not the other fails here.
        assert z == z2 : "uni-directional edge existed between " + this + " and " + oa;

        return z;
    }

    /**
     * Synchronized so that concurrent adds do not lose an element; the unsynchronized getters
     * return the current persistent set.
     */
    public synchronized void addAnnotation(ClassDescriptor oc)
    {
        annotations = annotations.plus(oc);
    }

    public PersistentSet<ClassDescriptor> getAnnotations()
    {
        return annotations;
    }

    public synchronized void addMetadata(ClassDescriptor oc)
    {
        metadata = metadata.plus(oc);
    }

    public PersistentSet<ClassDescriptor> getMetadata()
    {
        return metadata;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * The special name where the language gives one (see the constructors), else the declared
     * name, as getSourceName falls back to it.
     */
    @Override
    public String getSimpleName()
    {
        return simpleName != null ? simpleName : name;
    }

    @NotNull
    public String getFunctionName()
    {
        return getName();
    }

    /**
     * Needs a non-null owner: owner "a.B" and name "f" give "Java_a_B_f".
     */
    public String getNativeSymbol()
    {
        return "Java_" + owner.getFullName().replace('.', '_') + "_" + name;
    }

    /**
     * Only Java-like functions with NATIVE qualify, and only when the native lookup finds entries
     * whose first one is not an IntTypeSymbol.
     */
    public boolean isNativeImplemented()
    {
        if (getLanguage().isJavaLike() && hasModifiers(Modifier.NATIVE))
        {
            FluentList functions = NameTable.getPrimaryContext().lookupFuns(Language2.NATIVE, getNativeSymbol());
            if (functions != null && !(functions.get(0) instanceof IntTypeSymbol))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public FunctionDescriptor getParent()
    {
        return null;
    }

    public SourceFileBase getSourceLocation()
    {
        return sourceLocation;
    }

    public int getMinArgCount()
    {
        return minArgCount;
    }

    public int getMaxArgCount()
    {
        return maxArgCount;
    }

    public boolean isVariadic()
    {
        return variadic;
    }

    /** True when the trailing arguments are collected into the declared rest parameter. */
    public boolean isVarargsCollected()
    {
        return hasRestParam();
    }

    /** True when the keyword arguments are handed on as the one map rest parameter. */
    public boolean isVarargsForwarded()
    {
        return hasMapRestParam();
    }

    public boolean hasMapRestParam()
    {
        if (mapRestParamIndex > -1)
        {
            return true;
        }
        else return false;
    }

    public int getMapRestParamIndex()
    {
        return mapRestParamIndex;
    }

    public boolean hasRestParam()
    {
        if (restParamIndex > -1)
        {
            return true;
        }
        else return false;
    }

    public int getRestParamIndex()
    {
        return restParamIndex;
    }

    public List<String> getParamNames()
    {
        return paramNames;
    }

    public void setParamNames(List<String> l)
    {
        this.paramNames = l;
    }

    public TypeRef[] getParamTypes()
    {
        return paramTypes;
    }

    public FluentList<TypeRef> getParamTypeSet()
    {
        return paramTypeSet;
    }

    public void setParamTypes(TypeRef[] o)
    {
        this.paramTypes = o;
    }

    public TypeRef getMethodType()
    {
        return methodType;
    }

    public TypeRef getRawMethodType()
    {
        return rawMethodType;
    }

    /**
     * RETURN maps to the method type; other kinds are turned into a parameter index, and a kind
     * that cannot be placed gives null.
     */
    public TypeRef getParamType(ReceiverKind pd)
    {
        if (ReceiverKind.RETURN.equals(pd))
        {
            return getMethodType();
        }
        try
        {
            return getParamTypes()[ReceiverKind.indexOfKind(this, pd)];
        }
        catch (ReceiverException pf)
        {
            return null;
        }
    }

    /**
     * Gives null when there are no parameter names or the kind cannot be placed.
     */
    public String getParamName(ReceiverKind pd)
    {
        try
        {
            List paramNames = getParamNames();
            if (paramNames == null)
            {
                return null;
            }
            return (String) paramNames.get(ReceiverKind.indexOfKind(this, pd));
        }
        catch (ReceiverException pf)
        {
            return null;
        }
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    /**
     * Ignored for package-named languages, whose owner the FunDecl constructor took from the
     * module lookup.
     */
    public void setOwner(TypeMeta owner)
    {
        if (language.hasPackageNames())
        {
            return;
        }
        this.owner = owner;
    }

    public void markWebService()
    {
        flags = flags.with(Modifier.WEBSERVICE);
    }

    @Override
    public Kind getKind()
    {
        return Kind.FUNCTION;
    }

    public boolean hasOutEdges()
    {
        return !getOutEdges().isEmpty();
    }

    public boolean isExported()
    {
        return exported;
    }

    public void markExported()
    {
        exported = true;
    }

    /**
     * Keeps one record per argument index i; an existing record is replaced only when i2 is lower
     * than its minimum size (i3 is -1) or lower than k (otherwise).
     */
    public void recordArgBinding(int i, int i2, int i3, int k, FunctionDescriptor oa, FunctionCall kq, IntegerConstant[] wds)
    {
        if (argBindings == null)
        {
            argBindings = new SmallMap<>();
        }
        CallArgInfo ob = argBindings.get(i);
        if (ob == null)
        {
            ob = new CallArgInfo();
            // The argument spec comes from the call's i-th argument and is set only when the
            // record is first created.
            ob.setArgSpec(ReceiverKind.ofParameterProperty(kq.getArgument(i)));
            ob.setCallee(this);
            argBindings.put(i, ob);
        }
        else if (i3 == -1)
        {
            if (i2 >= ob.getMinSize())
            {
                return;
            }
        }
        else if (i2 >= k)
        {
            return;
        }
        // Keeps only the non-null constants, keyed by their position, so an array [null, 5] stores
        // {1: 5}.
        Map map = new HashMap<>();
        for (int j = 0; j < wds.length; j++)
        {
            IntegerConstant wd = wds[j];
            if (wd != null)
            {
                map.put(j, wd);
            }
        }
        if (map.isEmpty())
        {
            // An all-null array stores the shared empty map rather than a new HashMap.
            map = Collections.emptyMap();
        }
        ob.setOffset(i2);
        ob.setCaller(oa);
        ob.setCallerName(kq.getLocation());
        ob.setIntArgs(map);
        // A call without a location leaves no caller name, which is logged at fine level with code
        // 20496.
        if (ob.getCallerName() == null)
        {
            ProjectLogger.fine(20496, oa.getUniqueName());
        }
    }

    public CallArgInfo getArgBinding(int i)
    {
        if (argBindings == null)
        {
            return null;
        }
        return argBindings.get(i);
    }

    public Iterator<CallArgInfo> getArgBindingIterator()
    {
        if (argBindings == null)
        {
            return Collections.emptyIterator();
        }
        return argBindings.values().iterator();
    }

    public void setRefCount(int i)
    {
        refCount = i;
    }

    public int getRefCount()
    {
        return refCount;
    }

    public void setMaxDepth(int i)
    {
        maxDepth = i;
    }

    public int getMaxDepth()
    {
        return maxDepth;
    }

    /** The functions this one stands for as a group; null, since a descriptor records no group. */
    public FluentList<FunctionDescriptor> getGroupedFunctions()
    {
        return null;
    }

    /** Whether this function's analysis writes trace logs; no setting marks a function so. */
    public boolean isTrace()
    {
        return false;
    }

    /** The settings of the unit that declares this function; defaults for one without a declaration. */
    public ModuleOptions getOptions()
    {
        FunDecl decl = getDeclaration();
        return decl != null ? decl.getEnclosingModule().getSettings() : new ModuleOptions();
    }

    public FluentList<FunctionDescriptor> getOverloads()
    {
        return NameTable.getPrimaryContext().lookupFuns(getLanguage(), getUniqueName());
    }

    /**
     * Null or empty sets are ignored, so an earlier non-empty set is never cleared this way.
     */
    public synchronized void setUsedTypes(Set<Environment> set)
    {
        if (set != null && !set.isEmpty())
        {
            usedTypes = set;
        }
    }

    public synchronized Set<Environment> getUsedTypes()
    {
        // With nothing stored, each call returns a new empty set, and adding to it does not store
        // anything.
        return usedTypes == null ? Sets.newHashSet() : usedTypes;
    }

    /**
     * n must lie within the parameter count; empty sets are skipped and do not allocate the array.
     */
    public synchronized void setParamUsedTypes(int n, Set<Environment> set)
    {
        if (set.isEmpty())
        {
            return;
        }
        if (paramUsedTypes == null)
        {
            paramUsedTypes = new Set[paramTypes.length];
        }
        paramUsedTypes[n] = set;
    }

    /**
     * A kind that cannot be placed gives an empty set instead of an error.
     */
    public Set<Environment> getParamUsedTypes(ReceiverKind pd)
    {
        try
        {
            return getParamUsedTypesAt(ReceiverKind.indexOfKind(this, pd));
        }
        catch (ReceiverException pf)
        {
            return PersistentSet.empty();
        }
    }

    public synchronized Set<Environment> getParamUsedTypesAt(int n)
    {
        if (paramUsedTypes == null)
        {
            return PersistentSet.empty();
        }
        Set set = paramUsedTypes[n];
        if (set == null)
        {
            return PersistentSet.empty();
        }
        return set;
    }

    /**
     * The field order must match readState exactly, since the stream carries no names.
     */
    @Override
    public void writeState(ObjectOutputStream stream) throws IOException
    {
        stream.writeObject(methodType);
        stream.writeObject(paramTypes);
        stream.writeObject(extraParamTypes);
        stream.writeObject(owner);
        stream.writeObject(declaration);
        stream.writeObject(outEdges);
        stream.writeObject(inEdges);
        stream.writeObject(annotations);
        stream.writeObject(metadata);
    }

    /**
     * Reads in the same order as writeState; fields not in that list keep whatever value they hold
     * when this runs.
     */
    @Override
    public void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        methodType = (TypeRef) stream.readObject();
        paramTypes = (TypeRef[]) stream.readObject();
        extraParamTypes = (TypeRef[]) stream.readObject();
        owner = (TypeMeta) stream.readObject();
        declaration = (Ref) stream.readObject();
        outEdges = (PersistentSet) stream.readObject();
        inEdges = (PersistentSet) stream.readObject();
        annotations = (PersistentSet) stream.readObject();
        metadata = (PersistentSet) stream.readObject();
    }

    public EngineResolvableRef createHandle(AnalysisEngine context)
    {
        return new NameTableDataRef(this, context);
    }

    /**
     * Orders by class name, then unique name, then primary location, with a missing location
     * sorting first; two records with the same unique name and no locations compare equal.
     */
    @Override
    public int compareTo(@NotNull Object o)
    {
        if (this == o)
        {
            return 0;
        }
        int a1;
        // Objects of a different class are ordered by class name before the cast below, so the
        // cast only sees objects of this class.
        if ((a1 = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0)
        {
            return a1;
        }
        FunctionDescriptor oa = (FunctionDescriptor) o;
        int a2;
        if ((a2 = CompareUtils.compare(getUniqueName(), oa.getUniqueName(), 1)) != 0)
        {
            return a2;
        }
        if (primaryMeta == null)
        {
            return oa.primaryMeta == null ? 0 : -1;
        }
        else if (oa.primaryMeta != null)
        {
            return primaryMeta.compareLocation((AbstractSourceLocation) oa.primaryMeta);
        }
        else return 1;
    }

    /**
     * Joins the base names and the extra names into one persistent set.
     */
    public PersistentSet<String> getAllNames()
    {
        return baseNames.append(extraNames);
    }

    public void addExtraName(String s)
    {
        extraNames = extraNames.plus(s);
    }

    /**
     * Merges the given names into the existing set rather than replacing it.
     */
    public void setExtraNames(PersistentSet<String> ub)
    {
        this.extraNames = extraNames.append(ub);
    }

    public PersistentSet<String> getExtraNames()
    {
        return extraNames;
    }

    public SourceLocation getTertiaryMeta()
    {
        return tertiaryMeta;
    }

    public Ref<FunDecl> getSecondaryDeclaration()
    {
        return secondaryDeclaration;
    }

    /**
     * The primary location, which is either null or a location with a file.
     */
    @Override
    public SourceLocation getLocation()
    {
        return getPrimaryMeta();
    }
}
