/*
 * Adds extra call targets for calls to methods of CORBA IDL types, so one call can link to every
 * same-named, same-arity method in those hierarchies. On the first call to collectInvocations,
 * loadIdlTypes runs once under a class-wide lock. It finds the C++ and Java CORBA object base
 * types and records the names of "_skel" type methods. It then walks each type whose super type
 * set holds a base type, including its subtypes, and groups matching methods by name. Lookup
 * tables are static and shared by all instances; only the log-dedup map is per instance.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class IdlCallResolver implements IndirectCallResolver {

    /**
     * Set once in the static initializer and passed unchanged to every IndirectCallSite this class
     * creates.
     */
    private static final IssueType origin;
    /**
     * Maps each target method to the call-site locations already logged for it; used only to avoid
     * repeat log lines.
     */
    private ConcurrentMap indirectCalls;
    private static TypeMeta javaObjectType;
    private static TypeMeta corbaObjectType;
    /**
     * Owners of resolvable calls; a call whose method owner is absent here gets no extra targets.
     */
    private static Set idlTypes;
    /**
     * Method names taken from skeleton types; only methods with one of these names are grouped in
     * idlFunctionsByName.
     */
    private static Set markedFunctions;
    /**
     * Name to HashSet of methods, shared across all IDL roots, so same-named methods of unrelated
     * IDL types fall into one set.
     */
    private static Map idlFunctionsByName;
    private static HashSet visitedTypes;
    /**
     * Static, so one load serves all instances.
     */
    private static boolean initialized = false;
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    /**
     * Setting false makes the next collectInvocations call run loadIdlTypes again.
     */
    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public IdlCallResolver() {
        indirectCalls = new ConcurrentHashMap();
    }

    // Records methods of the type and its supertypes whose names were marked from skeleton types.
    private static void markIdlFunctions(TypeMeta mainType, TypeMeta otherType, Language2 language) {
        // Marked before recursing so a type reached twice under one root is walked only once.
        visitedTypes.add(otherType);
        Collection otherFuncs = otherType.getAllMethods();
        // Returning here also skips the subtype loop, so subtypes reached only through a type with
        // no methods are never walked.
        if (otherFuncs.isEmpty()) {
            return;
        }
        for (Iterator funcIterator = otherFuncs.iterator(); funcIterator.hasNext(); ) {
            FunctionDescriptor otherFunc = (FunctionDescriptor) funcIterator.next();
            if (otherFunc.isConstructor() || otherFunc.isStaticOrTopLevel()) {
                continue;
            }
            String funcName = otherFunc.getName();
            if (!markedFunctions.contains(funcName))
                continue;
            HashSet idlFuncs = (HashSet) idlFunctionsByName.get(funcName);
            if (idlFuncs == null) {
                idlFuncs = new HashSet();
                idlFunctionsByName.put(funcName, idlFuncs);
            }
            // A HashSet, so the same method reached under several roots is stored once.
            idlFuncs.add(otherFunc);
            ProjectLogger.severe((new StringBuilder()).append("Marking idl function: ").append(funcName).append(" for: ").append(otherFunc).append(";type: ").append(mainType).toString());
            markedFunctions.add(funcName);
        }

        // Recurses into each direct subtype not yet visited under the current root.
        PersistentSet otherTypeSupers = otherType.getDirectSubTypes();
        Iterator superIterator = otherTypeSupers.iterator();
        do {
            if (!superIterator.hasNext()) {
                break;
            }
            TypeMeta otherTypeSuperType = (TypeMeta) superIterator.next();
            if (!visitedTypes.contains(otherTypeSuperType)) {
                markIdlFunctions(mainType, otherTypeSuperType, language);
            }
        } while (true);
    }

    private static void markSkeletonFunctions(TypeMeta skelType) {
        Collection skelFuncs = skelType.getAllMethods();
        if (skelFuncs.isEmpty()) {
            return;
        }
        for (Iterator funcIterator = skelFuncs.iterator(); funcIterator.hasNext();) {
            FunctionDescriptor skelFunc = (FunctionDescriptor) funcIterator.next();
            // Example: a skeleton method with one parameter type is skipped, while one with two is
            // marked.
            if (skelFunc.isConstructor() || skelFunc.isStaticOrTopLevel() || skelFunc.getParamTypes().length <= 1)
                continue;
            String funcName = skelFunc.getName();
            ProjectLogger.finest((new StringBuilder()).append("Marking skel function: ").append(funcName).append(" for: ").append(skelFunc).append(";type: ").append(skelType).toString());
            markedFunctions.add(funcName);
        }

    }

    /**
     * True only when the type passes isMarkedOrNot and its super type set holds one of the two
     * base types.
     */
    private static boolean isCorbaObjectDescendant(TypeMeta otherType) {
        // Neither base type was found. javaObjectType can still be a non-null UnknownTypeMeta here.
        if (javaObjectType == null && corbaObjectType == null) {
            return false;
        }
        if (!otherType.isMarkedOrNot()) {
            return false;
        }
        PersistentSet otherTypeSuperTypes = otherType.getSuperTypeSet();
        Iterator superIterator = otherTypeSuperTypes.iterator();
        do {
            if (!superIterator.hasNext()) {
                break;
            }
            TypeMeta otherTypeSuperType = (TypeMeta) superIterator.next();
            // Identity comparison against the exact instances found by loadIdlTypes.
            if (otherTypeSuperType == javaObjectType || otherTypeSuperType == corbaObjectType)
                return true;
        } while (true);
        return false;
    }

    // Locates the CORBA base object types, then marks skeleton methods and IDL interface methods.
    private void loadIdlTypes() {
        String corbaObjectName = null;
        if (corbaObjectName == null) {
            corbaObjectName = "CORBA::Object";
        }
        try {
            Collection allTypes = NameTable.getPrimaryContext().getAllTypes();
            Iterator typeIterator = allTypes.iterator();
            do {
                if (!typeIterator.hasNext()) {
                    break;
                }
                TypeMeta type = (TypeMeta) typeIterator.next();
                // Takes the first C++ type with the exact display name and stops scanning.
                if (type.getLanguage().isCpp() && type.getDisplayName().equals(corbaObjectName)) {
                    corbaObjectType = type;
                    break;
                }
            } while (true);
            // The lookup may return an UnknownTypeMeta rather than null. Loading stops only when both
            // base types are missing.
            javaObjectType = NameTable.getPrimaryContext().lookupType("org.omg.CORBA.Object", Language2.JAVA);
            if ((javaObjectType instanceof UnknownTypeMeta) && corbaObjectType == null) {
                ProjectLogger.severe("Could not locate java or C++ Corba ojbect");
                return;
            }
            // Skeleton names must be collected in a full pass before the IDL walk, which filters
            // on them.
            ProjectLogger.severe("Searching for all skel types");
            typeIterator = allTypes.iterator();
            do {
                if (!typeIterator.hasNext())
                    break;
                TypeMeta type = (TypeMeta) typeIterator.next();
                if (type.getDisplayName().endsWith("_skel")) {
                    markSkeletonFunctions(type);
                }
            } while (true);
            typeIterator = allTypes.iterator();
            do {
                if (!typeIterator.hasNext()) {
                    break;
                }
                TypeMeta type = (TypeMeta) typeIterator.next();
                // Skeleton types themselves are never treated as IDL roots.
                if (type.getDisplayName().endsWith("_skel") || !isCorbaObjectDescendant(type)) {
                    continue;
                }
                // Reset per root so each IDL type walks its whole subtype tree even if an earlier
                // root covered part of it.
                visitedTypes.clear();
                ProjectLogger.severe((new StringBuilder()).append("Found IDL type: ").append(type).toString());
                idlTypes.add(type);
                markIdlFunctions(type, type, type.getLanguage());
            } while (true);
        } catch (Exception e) {
            // Any failure ends loading early; tables keep whatever was filled so far and
            // initialized stays true.
            ProjectLogger.fine("Exception loading types", e);
        }
    }

    @Override
    public void collectInvocations(List<ResolutionTarget> collector, ResolutionTarget target) {
        // The flag is set before loading, so other threads block on the lock until loading ends,
        // and a failed load is not retried unless setInitialized(false) is called.
        synchronized (IdlCallResolver.class) {
            if (!initialized) {
                initialized = true;
                loadIdlTypes();
            }
        }
        // Same stop condition as the early return in loadIdlTypes.
        if (javaObjectType instanceof UnknownTypeMeta && corbaObjectType == null) {
            return;
        }
        FunctionDescriptor method = target.getMethod();
        if (method.getLanguage() != Language2.CPP && method.getLanguage() != Language2.JAVA) {
            return;
        }
        TypeMeta methodType = method.getOwner();
        if (methodType == null || !idlTypes.contains(methodType)) {
            return;
        }
        if (method.isConstructor() || method.isStaticOrTopLevel()) {
            return;
        }
        String name = method.getName();
        // No set means no IDL method was marked under this name.
        Set idlFuncs = (Set) idlFunctionsByName.get(name);
        if (idlFuncs == null) {
            return;
        }
        FunctionCall callSite = target.getContext();
        ArrayList indirectCallList = new ArrayList();
        Iterator funcIterator = idlFuncs.iterator();
        do {
            if (!funcIterator.hasNext())
                break;
            FunctionDescriptor idlMethod = (FunctionDescriptor) funcIterator.next();
            // Example: with set {A.f(int,int), B.f(int,int), C.f(int)} and a call to A.f, only B.f
            // qualifies. C.f differs in parameter count, and each new site records the full set
            // size, 3.
            if (method != idlMethod && idlMethod.getParamTypes().length == method.getParamTypes().length) {
                // putIfAbsent followed by get means concurrent callers see the same list for one
                // method.
                indirectCalls.putIfAbsent(idlMethod, new ArrayList());
                ArrayList targetCallSites = (ArrayList) indirectCalls.get(idlMethod);
                // Only the log line is deduplicated; the IndirectCallSite below is added on every
                // call.
                if (!targetCallSites.contains(callSite.getLocation().toString())) {
                    ProjectLogger.severe((new StringBuilder()).append("Adding IDL indirect call to: ").append(idlMethod).append(" at: ").append(idlMethod.getLocation()).append(" for call at: ").append(callSite).toString());
                    targetCallSites.add(callSite.getLocation().toString());
                }
                indirectCallList.add(new IndirectCallSite(callSite, idlMethod, idlFuncs.size(), origin, DispatchKind.IDL_DISPATCH));
            }
        } while (true);
        // Family indexes 0..n-1 follow the CandidateOrder sort, so they are stable for one set of
        // candidates.
        Collections.sort(indirectCallList, new CandidateOrder());
        int familyIndex = 0;
        for (Iterator callIterator = indirectCallList.iterator(); callIterator.hasNext();) {
            IndirectCallSite cs = (IndirectCallSite) callIterator.next();
            cs.setFamilyIndex(familyIndex++);
        }
        collector.addAll(indirectCallList);
    }

    static  {
        origin = IssueType.EXACT;
        idlTypes = new HashSet();
        markedFunctions = new HashSet();
        idlFunctionsByName = new HashMap();
        visitedTypes = new HashSet();
    }
}
