/*
 * Describes each analysed source language and answers per-language questions about naming,
 * scoping, typing and call conventions. Most answers compare the constant against a few base sets
 * (isCFamily, isDynamic, isDotNet, isManaged), and the other predicates combine those sets. Only
 * JAVA, JAVASCRIPT and JSP carry a LanguageSupport. Every method that consults support falls back
 * for the other constants: to false, null, an empty set, or name(). Because the ordinal is what
 * gets stored, a new constant belongs after RUBY; inserting one earlier would make stored values
 * name a different language.
 */
package cn.com.solbevel;

/**
 * Source languages. A unit's language is stored in its bean as an ordinal of this enum (see
 * MyCompilationUnitBean and AstConverter), so both ends use this one order. A language with its
 * own LanguageSupport class holds an instance of it in support.
 */
public enum Language2 {
    APEX(null),
    ASPX(null),
    C(null),
    CFML(null),
    CPP(null),
    CSHARP(null),
    JAVA(new JavaLanguage()),
    JAVASCRIPT(new JavaScriptLanguage()),
    JSP(new JspLanguage()),
    NATIVE(null),
    OBJC(null),
    PHP(null),
    PLSQL(null),
    PYTHON(null),
    SWIFT(null),
    TSQL(null),
    COBOL(null),
    ACTIONSCRIPT(null),
    RUBY(null);

    /**
     * Enum constants are singletons, so each language shares one support object across all uses;
     * the field is null for every constant except JAVA, JAVASCRIPT and JSP.
     */
    public final LanguageSupport support;

    Language2(LanguageSupport support) {
        this.support = support;
    }

    /**
     * True where class files name nested classes with '$', as on the JVM.
     */
    public boolean support() {
        // A null support gives false, so only the three constants that have a support can answer
        // true, and their support's isJava decides.
        return support != null && support.isJava();
    }

    public String getName() {
        // The constant name in lower case, e.g. CSHARP gives "csharp"; Locator prints this for a
        // locator without a scope.
        return name().toLowerCase();
    }

    public String getFullName() {
        // Without a support the upper-case constant name is shown, e.g. PYTHON stays "PYTHON".
        return support != null ? support.getDisplayName() : name();
    }

    public String getSeparator() {
        // Locator.toString joins scopes with this: a scope B under A prints as A::B for CPP, as A
        // and B with a backslash between them for PHP, as A/B for JSP, and as A.B for every other
        // language.
        return this == CPP ? "::" : this == PHP ? "\\" : this == JSP ? "/" : ".";
    }

    public boolean isSameAs(Language2 other) {
        return this == other;
    }

    /**
     * Languages that share one symbol namespace: the C family, Java with JSP, C# with ASPX.
     */
    public boolean sharesNamespaceWith(Language2 other) {
        // Two languages share a namespace when they map to the same root: CPP and OBJC both map to
        // C, so CPP.sharesNamespaceWith(OBJC) is true, while JAVA and APEX map to themselves and
        // so do not.
        return namespaceRoot() == other.namespaceRoot();
    }

    public boolean matches(Language2 other) {
        // Same answer as sharesNamespaceWith; plain equality is isSameAs.
        return sharesNamespaceWith(other);
    }

    private Language2 namespaceRoot() {
        // The C family check runs first, so NATIVE also maps to C; every language outside these
        // groups is its own root.
        return isCFamily() ? C : this == JSP ? JAVA : this == ASPX ? CSHARP : this;
    }

    public boolean isJava() { return this == JAVA; }
    public boolean isCSharp() { return this == CSHARP; }
    public boolean isCpp() { return this == CPP; }
    public boolean isObjectiveC() { return this == OBJC; }
    public boolean isSwift() { return this == SWIFT; }
    public boolean isPython() { return this == PYTHON; }
    public boolean isPythonLike() { return this == PYTHON; }
    public boolean isPhp() { return this == PHP; }

    /** No language here is without a symbol scope. */
    public boolean isEmpty() { return false; }

    /** No Kotlin or Visual Basic constant exists, so these are always false. */
    public boolean isKotlin() { return false; }
    public boolean isVisualBasic() { return false; }
    public boolean hasVbGlobals() { return isVisualBasic(); }
    public boolean isVbModule() { return isVisualBasic(); }

    public boolean isDotNet() { return this == CSHARP || this == ASPX; }
    /**
     * APEX counts as Java-like but not as JVM-style, so it gets hasClassNameCtor and
     * isFinalSupported yet not isCompiled.
     */
    public boolean isJavaLike() { return this == JAVA || this == JSP || this == APEX; }
    public boolean isJvmStyle() { return this == JAVA || this == JSP; }
    public boolean isJavaCompatible() { return isJvmStyle(); }
    /**
     * Managed means CSHARP, ASPX, JAVA, JSP and APEX; several predicates below derive from this
     * set, such as generic types, qualified-name matching and varargs as one array.
     */
    public boolean isManaged() { return isDotNet() || isJavaLike(); }
    public boolean isCFamily() { return this == C || this == CPP || this == OBJC || this == NATIVE; }
    public boolean isCStyle() { return isCFamily(); }
    /**
     * The dynamic set JAVASCRIPT, PYTHON, PHP and CFML drives hasTypeSystem, isStatic and several
     * call-convention answers below; every other language, RUBY included, counts as static.
     */
    public boolean isDynamic() { return this == JAVASCRIPT || this == PYTHON || this == PHP || this == CFML; }
    public boolean isStatic() { return !isDynamic(); }
    public boolean isScripting() { return isDynamic(); }
    public boolean isStrict() { return hasTypeSystem(); }
    public boolean isFileBased() { return this == PHP || this == CFML || this == JSP || this == ASPX; }
    public boolean hasFileScope() { return isFileBased(); }
    /**
     * C family, the dynamic set, SWIFT, PLSQL and TSQL answer true; JAVA and CSHARP answer false.
     */
    public boolean isTopLevelFunc() { return isCFamily() || isDynamic() || this == SWIFT || this == PLSQL || this == TSQL; }
    public boolean isAnonymousScope() { return this == JAVASCRIPT; }
    public boolean isInitiallyNamed() { return this == PYTHON; }
    public boolean supportsSpecialName() { return this == JAVASCRIPT; }
    public boolean isRawDispatch() { return this == C; }
    /**
     * NATIVE is the only constant for which isSynthetic, isExcluded and isLanguageOnly are true
     * and isEnabled is false.
     */
    public boolean isSynthetic() { return this == NATIVE; }
    public boolean isExcluded() { return this == NATIVE; }
    public boolean isLanguageOnly() { return this == NATIVE; }
    public boolean isEnabled() { return this != NATIVE; }
    public boolean isPure() { return false; }
    public boolean isZeroIdentity() { return isCFamily(); }
    public boolean usesSelf() { return this == PYTHON || this == SWIFT || this == OBJC; }

    /** Nested types are named Outer$Inner, as the front end writes them for C# and the JVM writes them. */
    public boolean usesDollarInnerNames() { return isManaged(); }
    /** The front end also records a nested type's own simple name (C#). */
    public boolean tracksInnerNames() { return isDotNet(); }
    /** No constant names a language whose singleton types end in '$', so this is always false. */
    public boolean usesTrailingDollar() { return false; }
    public boolean supportsAndroid() { return this == JAVA; }
    /** Methods are shown as -[Type name] or +[Type name], as Objective-C writes them. */
    public boolean isModuleLike() { return this == OBJC; }
    /** Constructors named init^ and clinit^ are shown under the class name and as static. */
    public boolean isCompiled() { return isJvmStyle(); }
    public boolean isLoaded() { return isDotNet(); }
    /** Collections are iterated through the support's iterator types (Java); false without a support. */
    public boolean isEnumerable() { return support != null && support.isEnumerable(); }
    /** Every class derives from a record-like root, System.Object in .NET. */
    public boolean isRecordLike() { return isDotNet() || support != null && support.isRecordLike(); }

    public boolean hasTypeSystem() { return !isDynamic(); }
    public boolean hasDynamicTypes() { return isDynamic() || isDotNet(); }
    /**
     * CPP and SWIFT join the managed languages here; C and the dynamic languages answer false.
     */
    public boolean hasGenericTypes() { return isManaged() || this == SWIFT || this == CPP; }
    public boolean hasPackageNames() { return isManaged() || this == ACTIONSCRIPT; }
    public boolean isSupported() { return hasPackageNames(); }
    public boolean hasNamespaces() { return isDotNet() || this == CPP || this == PHP; }
    public boolean hasStdNamespace() { return this == CPP; }
    public boolean isNamespace() { return hasNamespaces(); }
    /**
     * A language is global when it has neither package names nor namespaces, e.g. C, PYTHON or
     * JAVASCRIPT; ACTIONSCRIPT (packages) and PHP (namespaces) are not global.
     */
    public boolean isGlobal() { return !hasPackageNames() && !hasNamespaces(); }
    public boolean hasModuleTypes() { return this == PYTHON; }
    public boolean hasEnvironments() { return this == JAVASCRIPT; }
    public boolean hasExternLinkage() { return this == C || this == CPP; }
    public boolean hasFileScopedGlobals() { return this == C || this == CPP || this == PHP; }
    public boolean hasEntryPoint() { return isCFamily() || this == SWIFT; }
    public boolean hasInitMarkers() { return isDynamic(); }
    public boolean hasTypeNameCtor() { return this == CPP || isDotNet(); }
    public boolean hasClassNameCtor() { return isJavaLike(); }
    public boolean matchesByQualifiedName() { return isManaged(); }
    public boolean reportsRedefinitions() { return isManaged(); }
    public boolean supportsStaticFunctions() { return this == C || this == CPP; }
    public boolean allowsBodilessFunctions() { return isManaged(); }

    public boolean supportsRef() { return isDotNet() || this == CPP; }
    public boolean supportsNullable() { return isDotNet() || this == SWIFT; }
    public boolean supportsPointers() { return isCFamily(); }
    public boolean supportsStructs() { return isCFamily() || isDotNet() || this == SWIFT; }
    public boolean isStruct() { return supportsStructs(); }
    public boolean supportsConst() { return this == C || this == CPP || isDotNet(); }
    public boolean isConstSupported() { return supportsConst(); }
    public boolean isFinalSupported() { return isJavaLike(); }
    public boolean isReceiverAware() { return this == SWIFT; }
    /**
     * Gives the same answer for every language: a non-null, non-primitive type is accepted, so a
     * null type yields false rather than an exception.
     */
    public boolean accepts(TypeRef type) { return type != null && !type.isPrimitive(); }
    public boolean acceptsReceiver(TypeRef type) { return accepts(type); }
    public boolean isCaseInsensitive() { return this == CFML || this == PLSQL || this == TSQL || this == COBOL; }
    public boolean allowsProto() { return this == JAVASCRIPT; }
    /** PHP-like: arrays are made by builtin calls such as ~~PHP_builtin_new. */
    public boolean isSimple() { return this == PHP; }
    /** Array and object literals reach the tree as element assignments at literal indices (JavaScript). */
    public boolean isComposite() { return this == JAVASCRIPT; }
    /** Without declared signatures every function would match a function pointer. */
    public boolean isPotentialSearchDisabled() { return isDynamic(); }
    /** NATIVE stands for code whose language is not known. */
    public boolean isUnknown() { return this == NATIVE; }
    /** Argument positions are string keys, as in JavaScript's arguments object. */
    public boolean usesStringIndices() { return isDynamic(); }
    /** Types shown under their typedef'd names are shown canonical instead (C family). */
    public boolean usesTypeMapping() { return isCFamily(); }

    /**
     * Properties that may repeat along a path without making a cycle, as JavaScript's prototype
     * and parent links: the support's special names.
     */
    public PersistentSet<String> getRecursiveProperties() {
        // The support's set is returned as it is; languages without a support get an empty set
        // rather than null.
        return support != null ? support.getSpecialNames() : PersistentSet.empty();
    }

    /** Separators of access paths: "->" in C after a pointer step, "->" for PHP properties. */
    public boolean isDotStyle() { return hasPackageNames() || this == JAVASCRIPT || this == PYTHON; }
    public boolean isArrowStyle() { return this == PHP; }
    public boolean allowsNamedIndexing() { return isDynamic(); }
    public boolean isWildcardSupported() { return isDynamic(); }
    public boolean ignoresZeroIndex() { return isCFamily(); }
    public boolean arraysAsPointers() { return isCFamily(); }
    /**
     * Every language outside the C family dereferences array bases and field owners; the C family
     * treats arrays as pointers instead.
     */
    public boolean derefsArrayBase() { return !isCFamily(); }
    public boolean derefsFieldOwner() { return !isCFamily(); }

    /** Varargs reach the callee as one array, as Java's and C#'s params do. */
    public boolean usesIndexedVarargs() { return isManaged(); }

    public boolean usesExplicitFlag() { return isDotNet(); }
    public boolean hasMangledCalls() { return this == CPP; }
    public boolean hasDirectCalls() { return this == C; }

    /**
     * Every language uses this one fixed name for its globals.
     */
    public String getGlobalsName() { return "~global"; }

    /** Null where a call has no name key, as in every language with a type system. */
    public String getNameKey() { return isDynamic() ? "name" : null; }

    /** How a dynamic language calls a function value: JavaScript's fn.call(target, args...). */
    public String getCallPropertyName() { return isDynamic() ? "call" : null; }
    /**
     * Only JAVASCRIPT names a call target property, so PYTHON, PHP and CFML get "call" from
     * getCallPropertyName but null here.
     */
    public String getCallTargetPropertyName() { return this == JAVASCRIPT ? "this" : null; }
    public boolean passesCallTarget() { return this == JAVASCRIPT; }
    public boolean callTargetFirst() { return this == JAVASCRIPT; }
    /**
     * Receiver placement differs by language: PHP passes the receiver first, while PYTHON passes
     * self first and needs at least one argument.
     */
    public boolean passesReceiverFirst() { return this == PHP; }
    public boolean passesSelfFirst() { return this == PYTHON; }
    public boolean requiresNonEmptyArgs() { return this == PYTHON; }

    /**
     * The class every class derives from, from the language support; null where there is none.
     */
    public TypeMeta getRootObjectType() {
        return support != null ? support.getBaseClass() : null;
    }

    public TypeRef getObjectType() {
        // A missing root class propagates as a null object type.
        TypeMeta root = getRootObjectType();
        return root == null ? null : root.getType();
    }

    /**
     * The type of a string literal: the language support's; elsewhere a pointer to .NET's
     * System.String.
     */
    public TypeRef getStringType() {
        // JAVA, JAVASCRIPT and JSP ask their support; every other language, C and PYTHON included,
        // looks up System.String in the primary NameTable context for this language and returns a
        // pointer to it.
        return support != null ? support.getStringType(this)
            : TypeRef.of(NameTable.getPrimaryContext().lookupType("System.String", this)).toPointer();
    }
}
