package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds implied method implementations to types whose supertypes supply them through sibling
 * supertypes.
 */
public class ImplicitOverrideResolver {

    public static void applyInheritance(SymbolRegistry namingTable,
                                        FluentList<CompilationUnit> modules) {

        addInheritedImplementations(namingTable, modules);

    }



    /**
     * For each marked type with several supertypes, abstract functions inherited through an
     * interface or abstract supertype that the type itself does not implement are given an
     * implied implementation that delegates to a concrete implementation found through
     * one of the other supertypes.
     */
    public static void addInheritedImplementations(SymbolRegistry namingTable,
                                                   FluentList<CompilationUnit> modules) {
        for (TypeMeta ti : namingTable.getAllTypes()) {
            // Only marked types with at least two supertypes can have a sibling that supplies an
            // implementation.
            if (!ti.isMarkedOrNot()) continue;
            final PersistentSet<TypeMeta> supertypes = ti.getSuperTypes();
            if (supertypes.size() <= 1) continue;
            for (TypeMeta supertype : supertypes) {
                // Only interface or abstract supertypes bring in abstract functions that might need
                // an implied implementation.
                if (!supertype.isInterface() && !supertype.isAbstract()) continue;
                inheritFromSibling(ti, supertypes, supertype, namingTable, modules);
            }
        }

    }
    private static void inheritFromSibling(TypeMeta type, PersistentSet<TypeMeta> supertypes, TypeMeta supertype, SymbolRegistry namingTable, FluentList<CompilationUnit> modules) {
        PMap<String, FluentList<FunctionDescriptor>> ownMethods = type.getMethodsByName();
        Set<TypeMeta> impliedAncestors = supertype.getAncestors();
        for (TypeMeta dontOverrideThis : impliedAncestors) {
            for (Map.Entry<String, FluentList<FunctionDescriptor>> funEntry : dontOverrideThis.getMethodsByName().entrySet()) {
                // Null when the type has no method of this name.
                FluentList<FunctionDescriptor> superCandidates = ownMethods.get(funEntry.getKey());
                for (FunctionDescriptor absFun : funEntry.getValue()) {
                    if(absFun.isConstructor()) {
                        // don't want to mess with constructors
                    }else if (absFun.isAbstract()) {
                        FunctionDescriptor superFun = absFun.findMatching(superCandidates);
                        // A function the type already matches needs no implied
                        // implementation.
                        if (superFun != null) continue;

                        FunctionDescriptor implFound = null;
                        outer:
                        for (TypeMeta st : supertypes) {
                            // Interfaces are skipped, as are siblings whose ancestors include every
                            // ancestor of the abstract supertype.
                            if (st.isInterface() || containsAll(st.getAncestors(), impliedAncestors)) continue;
                            for (TypeMeta atype : st.getAncestors()) {
                                superFun = absFun.findMatching(atype.getAllMethods());
                                // The first concrete match wins, so the order of supertypes and
                                // ancestors decides which implementation is used.
                                if (superFun != null && !superFun.isAbstract()) {
                                    implFound = superFun;
                                    break outer;
                                }
                            }
                        }
                        if (implFound != null) {
                            createImpliedImpl(type, implFound, absFun, namingTable, modules);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when candidate holds every element of superset; an empty superset gives true.
     */
    private static <T> boolean containsAll(Set<T> candidate, Set<T> superset) {
        for (T element : superset) {
            if (!candidate.contains(element)) return false;
        }
        return true;
    }

    private static void createImpliedImpl(final TypeMeta type, final FunctionDescriptor implFound,
                                          final FunctionDescriptor declaredAbs, final SymbolRegistry namingTable,
                                          final FluentList<CompilationUnit> modules) {
        final SourceLocation loc = type.getLocation();
        // For example, raw name Foo and implementation key bar gives "Implied~Foo~~bar".
        final String iuname = "Implied~" + type.getRawName() + "~~" + implFound.getUniqueName();
        // The name comes from the abstract declaration; return type, parameters, handler and
        // variadic flag come from the implementation; the location is the type's.
        final FunctionDescriptor inherited = new FunctionDescriptor(type,
                iuname,
                declaredAbs.getName(),
                implFound.getMethodType(),
                implFound.getParamNames(), implFound.getParamTypes(), implFound.getHandler(), implFound.isVariadic(), loc, null);

        // The entire implied declaration must be added to some Module
        // resolve the correct module.
        final FunDecl fd = implFound.getDeclaration();
        CompilationUnit module = null;
        // Module choice: the implementation's own module, else the type's class module, else
        // the first module of the same language.
        if (fd != null) {
            module = fd.getEnclosingModule();
        } else {
            ClassDecl c = type.getTypeDef();
            if (c == null) {
                for (CompilationUnit cu : modules) {
                    if (cu == null) continue;
                    if (cu.getLanguage() == type.getLanguage()) {
                        module = cu;
                        break;
                    }
                }
            } else {
                module = c.getEnclosingModule();
            }
        }
        // If no module is found, nothing is registered or logged.
        if (module != null) {
            final FunctionDescriptor storedFun = namingTable.addFun(inherited);
            type.addMethod(storedFun);
            ProjectLogger.severe("Adding inherited impl for " + iuname);
            GeneratedFunDecl body = buildImpliedFunction(storedFun, implFound);

            module.evaluateInstance(storedFun, body);
            // Secondary meta is set only after the body has been evaluated in the module.
            storedFun.setSecondaryMeta(loc);
        }
    }
    /**
     * Builds a generated declaration whose body forwards its parameters to the implementation.
     */
    private static GeneratedFunDecl buildImpliedFunction(final FunctionDescriptor inherited, final FunctionDescriptor implFound) {
        final SourceLocation loc = inherited.getLocation();
        final GeneratedFunDecl decl = new GeneratedFunDecl(loc, implFound.getLanguage());
        decl.setKey(inherited.getUniqueName());
        decl.setSimpleName(inherited.getName());
        decl.addChild(new CompositeNode(loc, inherited.getMethodType()));
        final List<VariableDeclaration> varBindings = new ArrayList<>();
        int pnum = 0;
        for (TypeRef pt : inherited.getParamTypes()) {
            // Parameters are named p0, p1, ... in declaration order.
            final VariableDeclaration var = new VariableDeclaration(loc, "p" + (pnum++), new CompositeNode(loc, pt));
            varBindings.add(var);
            decl.addChild(var);
        }
        FluentList<Expression> args = new FluentArrayList<>();
        for (int i = varBindings.size() - 1; i >= 0; i--) {
            args = args.prepend(new VarNode(varBindings.get(i)));
        }
        // The body calls the implementation with the parameters p0, p1, ...
        // A void function ends with a terminal statement; any other function
        // stores the result in ~t~return~value~ and returns it.

        final FunctionCall inner = new FunctionCall(loc);
        inner.setExplicit(false);
        inner.setResolvedOverload(implFound);
        inner.setArguments(args);
        final Block body = new Block(loc);
        // Identity comparison: only the shared VOID reference takes the void path.
        if (inherited.getMethodType() == TypeRef.VOID) {
            body.addChild(new SingleChildBlock(loc, inner));
            body.addChild(new TerminalStatement(loc));
        } else {
            // Else, we have to return the result of running the inner function.
            final VariableDeclaration return_val = new VariableDeclaration(loc, "~t~return~value~",
                    new CompositeNode(loc, inherited.getMethodType()));
            body.addChild(new Binding2(return_val));
            body.addChild(new Assignment(loc, new VarNode(return_val), inner));
            final CastNode ret = new CastNode(loc);
            ret.setInner(new VarNode(return_val));
            body.addChild(ret);
        }
        decl.addChild(body);
        return decl;
    }
}
