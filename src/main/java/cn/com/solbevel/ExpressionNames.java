/*
 * Static helpers that name, look up and classify symbols, types and functions across the languages
 * of a mixed-language program model. Naming helpers turn declarations and function descriptors
 * into display strings, JVM signatures and scoped operands. Lookup helpers walk scopes outward for
 * a name, map a temporary back to the one node that defines it, and find functions and types in
 * the primary name table. Other helpers sort types into value and composite kinds, escape and
 * unescape string literals, and find or insert statements around try and catch blocks. The only
 * shared state is the indexCache attribute, which findDeclaringNode writes onto every temporary
 * declaration of a function in a single pass.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressionNames {
    /**
     * Attribute kept on each temporary declaration. One walk in findDeclaringNode fills it for
     * every temporary of the enclosing function, so later lookups read the stored id and skip the
     * walk.
     */
    private static final SerialTagged<Integer> indexCache =
            new SerialTagged<Integer>(Marker.SINGLE_USE_TEMP_INITIALIZER, -1);
    /**
     * C# type names that isValueType accepts by display name. The static block at the end of the
     * class fills it.
     */
    private static final String[] csharpNumericTypes;

    /**
     * Builds the name of a class for its module's language. For example, prefix "ns", separator
     * "::" and simple name "Foo" give "ns::Foo". When the prefix is the separator itself it is
     * cleared, so the result is the separator followed by the simple name, with no doubled
     * separator. An empty or null prefix returns just the simple name.
     */
    public static String qualifiedName(ClassDecl kf) {
        Language2 ne = kf.getEnclosingModule().getLanguage();

        // Languages that are neither C++ nor namespaced use the class's full name unchanged.
        if (!ne.isCpp() && !ne.hasNamespaces()) {
            return kf.getFullName();
        }

        String s = kf.getTypeRef().getName();
        String s1 = kf.getSimpleName();

        if (s == null || s.isEmpty()) {
            return s1;

        }
        String s2 = ne.getSeparator();

        if (s2.equals(s)) {
            s = "";
        }

        return (new StringBuilder(String.valueOf(s))).append(s2).append(
                s1).toString();
    }


    /**
     * Plain, unqualified name of the canonical declaration; null for temporaries and unresolved
     * declarations.
     */
    public static String getSymbolName(VariableDeclaration li) {
        return getSymbolName(li, false);
    }

    /**
     * Same filter as getSymbolName, but returns the canonical declaration instead of its name.
     */
    public static VariableDeclaration getVisibleSymbol(VariableDeclaration li) {
        VariableDeclaration li1 = CanonicalResolver.findCanonicalDecl(li);

        if (li1 != null && !li1.isTemporary()) {
            return li1;

        }
        return null;
    }

    /**
     * flag picks the symbol node's qualified name over the declaration's own name. The synthetic
     * receiver declaration "this~" is always reported as "this", whatever the flag.
     */
    public static String getSymbolName(VariableDeclaration li, boolean flag) {
        VariableDeclaration li1 = CanonicalResolver.findCanonicalDecl(li);

        if (li1 == null) {
            return null;
        }
        if (li1.isTemporary()) {
            return null;
        }
        if ("this~".equals(li1.getName())) {
            return "this";
        }
        if (flag) {
            return li1.getSymbolNode().getQualifiedName();
        }
        return li1.getName();
    }

    @Nullable
    public static String getQualifiedSymbolName(@NotNull VariableDeclaration li) {
        String s = getSymbolName(li, true);

        if (s != null) {
            return s;
        }
        return getDeclaredTypeName(li);
    }


    /**
     * Prints, through SourcePrinter, the source text of the node that defines the temporary; null
     * when findDeclaringNode finds none.
     */
    private static String getDeclaredTypeName(VariableDeclaration li) {
        ResolvedType kn = findDeclaringNode(li);

        if (kn != null) {
            return new SourcePrinter(kn).toSource();
        }
        return null;
    }


    /**
     * Looks up the defining node of the declaration that this variable reference points to.
     */
    public static ResolvedType findDeclaration(VarNode lh) {
        return findDeclaringNode(lh.getVarDecl());
    }

    /**
     * Only local temporaries are traced; any other declaration returns null. The first call for a
     * function runs UsageCollector over the whole function, which maps each declaration to the set
     * of node ids that define it. The cache of every declaration still unset is then filled from
     * that map, so a function is walked once, however many of its temporaries are asked about. The
     * node is returned only when it is a ResolvedType.
     */
    public static ResolvedType findDeclaringNode(VariableDeclaration li) {
        if (li.isTemporary() && !li.isStaticOrGlobal()) {
            // cached node index: -1 means not computed yet, -2 means no single defining node
            Integer integer = li.getSerializableAttribute(indexCache);
            if (integer == -2) {
                return null;
            }
            FunDecl kr = li.getRoot();
            if (kr == null) {
                return null;
            }
            // Not yet computed: walk the function and fill the cache for all of its temporaries.
            if (integer < 0) {
                Map map = new IdentityHashMap();
                new UsageCollector(map, kr).visit(kr, null);
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    VariableDeclaration key = (VariableDeclaration) entry.getKey();
                    // Entries that already hold a cached id or -2 are left as they are.
                    if (key.getSerializableAttribute(indexCache) != -1) {
                        continue;
                    }
                    PersistentSet value = (PersistentSet) entry.getValue();
                    // Zero or several defining nodes give no unique answer, so -2 is stored and
                    // later calls return null at once.
                    if (value.size() != 1) {
                        key.setSerializableAttribute(indexCache, -2);
                    } else {
                        key.setSerializableAttribute(indexCache, (Integer) value.first());
                    }
                }

                // The result for this call is read from the fresh map, not from the cache just
                // written.
                PersistentSet ub = (PersistentSet) map.get(li);
                if (ub != null && ub.size() == 1) {
                    ProgramNode ks = kr.getNodeById(((Integer) ub.first()).intValue());
                    if (ks instanceof ResolvedType) {
                        return (ResolvedType) ks;
                    }
                }
                return null;
            }
            // Cache hit: the stored id is turned back into a node of this function.
            ProgramNode ks = kr.getNodeById(integer);
            if (ks instanceof ResolvedType) {
                return (ResolvedType) ks;
            }
            return null;
        }
        return null;
    }

    /** The type with its wrapper taken off (TypeRef.unwrap); null stays null. */
    public static TypeRef unwrapType(TypeRef type) {
        return type == null ? null : type.unwrap();
    }

    /**
     * Strips every DelegatingType wrapper first. A primitive counts only when its kind is an
     * integer kind. A non-Java enum always counts. A Java enum counts only when each of its symbol
     * values is final or static. Java classes count when they are subtypes of java.lang.Number or
     * are java.lang.Boolean. C# classes count when they derive from System.Enum or are named in
     * csharpNumericTypes. Anything else is false.
     */
    public static boolean isValueType(TypeRef od) {
        for (; od instanceof DelegatingType; od = od.unwrap()) {

        }

        if (od instanceof PrimitiveParamType) {
            return ((PrimitiveParamType) cn.com.solbevel.util.CompareUtils.checkNotNull((Object) od)).getKind()
                    .isInteger();
        }
        if (od instanceof ClassType) {
            TypeMeta ou = ((ClassType) od).getDefinition();
            Language2 ne = ou.getLanguage();
            if (ou.hasModifiers(Modifier.ENUM)) {
                if (!ne.isJava()) {
                    return true;
                }
                for (Iterator iterator = ou.getSymbolValues().iterator(); iterator.hasNext(); ) {
                    FieldMeta ny = (FieldMeta) iterator.next();
                    if (!ny.hasModifier(Modifier.FINAL) && !ny.isStatic()) {
                        return false;
                    }
                }

                return true;
            }
            if (ne.isJava()) {
                // If java.lang.Number is not in the name table, only java.lang.Boolean passes this
                // test.
                TypeMeta ou1 = NameTable.getPrimaryContext().findType("java.lang.Number", Language2.JAVA);
                if ((ou1 == null || !ou.isSubtypeOf(ou1)) && !"java.lang.Boolean".equals(ou.getDisplayName())) {
                    return false;
                }
                return true;
            }
            if (ne.isCSharp()) {
                TypeMeta ou1 = NameTable.getPrimaryContext().findType("System.Enum", ne);
                if (ou1 != null && ou.isSubtypeOf(ou1)) {
                    return true;
                }
                String as[];
                int j = (as = csharpNumericTypes).length;
                for (int i = 0; i < j; i++) {
                    String s = as[i];
                    if (s.equals(ou.getDisplayName())) {
                        return true;
                    }
                }

                return false;
            }

        }
        return false;

    }


    /**
     * Returns null when the name matches no DataType.
     */
    public static TypeRef parseType(String s) {
        DataType pb1 = DataType.fromName(s);

        if (pb1 != null) {
            return TypeRef.of(pb1);
        }
        return null;
    }

    public static String getTypeName(DataType pb1) {
        return pb1.getText();
    }

    /**
     * Rewrites C-style escapes into the characters they stand for, copying the text between
     * escapes as it is. i marks where the next unescaped run starts, and j the character after the
     * backslash. Escapes it does not know, such as "\q", are kept as the backslash plus the
     * character.
     */
    public static String unescapeString(String s) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int j;
        do {
            if ((j = s.indexOf('\\', i)) <= -1) {
                break;
            }
            builder.append(s.substring(i, j));
            j++;
            char c = s.charAt(j);
            i = j + 1;
            switch (c) {
                case 'a':
                    builder.append('\007');
                    break;

                case 'b':
                    builder.append('\b');
                    break;

                case 'f':
                    builder.append('\f');
                    break;

                case 'n':
                    builder.append('\n');
                    break;

                case 'r':
                    builder.append('\r');
                    break;

                case 't':
                    builder.append('\t');
                    break;

                case 'v':
                    builder.append('\013');
                    break;

                case '\'':
                    builder.append('\'');
                    break;

                case '"':
                    builder.append('"');
                    break;

                case '?':
                    builder.append('?');
                    break;

                case '\\':
                    builder.append('\\');
                    break;

                default:
                    // Octal escapes take one to three digits. A third digit is read only when the
                    // first digit is at most 3, which keeps the value at or below octal 377 (255).
                    // For example, "\101" gives char 65 and "\47x" gives 39 followed by "x".
                    // "\400" reads only "40", which is 32, and leaves the final "0" as plain text.
                    if (c >= '0' && c <= '7') {
                        if (s.length() <= j + 1 || s.charAt(j + 1) < '0' || s.charAt(j + 1) > '7') {
                            builder.append((char) Integer.parseInt(s.substring(j, j + 1), 8));
                            i = j + 1;
                            break;
                        }
                        if (s.length() <= j + 2 || s.charAt(j + 2) < '0' || s.charAt(j + 2) > '7' ||
                                c > '3') {
                            builder.append((char) Integer.parseInt(s.substring(j, j + 2), 8));
                            i = j + 2;
                            break;
                        }
                        builder.append((char) Integer.parseInt(s.substring(j, j + 3), 8));
                        i = j + 3;
                        break;
                    }
                    builder.append('\\').append(c);

                    break;
            }
        } while (true);

        // Appends what follows the last escape, or the whole string when there was none.
        if (i < s.length()) {
            builder.append(s.substring(i));
        }
        return builder.toString();
    }

    /**
     * A null function gives the empty string; otherwise the owner-qualified long form is built.
     */
    public static String getQualifiedName(FunctionDescriptor oa, boolean flag) {
        if (oa == null) {
            return "";
        } else {
            return buildQualifiedName(oa, flag, true);
        }
    }

    /**
     * Prefixes the owner's display name (or its plain name) and a separator, "::" for C++ and "."
     * otherwise. With an owner, a constructor becomes just the type name, or "new " plus the type
     * name when perfix is set. For Python, the "~python~" marker is stripped, and a name ending in
     * "~file~function" becomes "import_" plus the rest, so "~python~mod~file~function" gives
     * "import_mod". When longName is false, the owner prefix is dropped.
     */
    public static String buildQualifiedName(FunctionDescriptor function, boolean perfix, boolean longName) {
        String typeName = null;

        if (function.getOwner() != null) {
            TypeMeta typeDecl = function.getOwner();

            typeName = typeDecl.getDisplayName();

            if (typeName == null) {
                typeName = typeDecl.getName();
            }
        }

        String string = ".";

        if (function.getLanguage().isCpp()) {
            string = "::";
        }

        if ((typeName != null) && function.isConstructor()) {
            return perfix
                    ? (new StringBuilder("new ")).append(typeName).toString()
                    : typeName;
        }

        String functionName = function.getDisplayName();

        if (functionName == null) {
            functionName = function.getName();
        }

        if ((functionName != null) && function.getLanguage().isPython()) {

            String ptyhonPrefix = "~python~";

            if (functionName.startsWith(ptyhonPrefix)) {

                functionName = functionName.substring(ptyhonPrefix.length());
            }

            if (functionName.endsWith("~file~function")) {
                functionName = new StringBuilder("import_").append(functionName.substring(0,
                                                                                          functionName.length() - "~file~function".length())).toString();
            }

        }

        String result = typeName != null ? new StringBuilder(
                        String.valueOf(typeName)).append(string).toString() : "";

        if (!longName) {
            result = "";
        }

        return result + functionName;
    }


    /**
     * Chooses the scope that keeps a variable's operand name apart from others. Non-extern
     * variables in extern-linkage languages, and static or global variables in languages with
     * file-scoped globals, are scoped to the file. C++ statics are scoped to their root function
     * by name, or to the file when there is no root function. Python and scripting variables
     * return their own name with no scope. Everything else gets an empty name with the scope
     * chosen above, which may be null.
     */
    public static ScopedName toOperand(VariableDeclaration li) {
        Language2 ne = li.getEnclosingModule().getLanguage();
        cn.com.solbevel.util.SourceFileSet o = li.getEnclosingModule().getUnit();
        FileScope or = null;
        String s;
        if (ne.hasExternLinkage() && !li.containsModifiers(Modifier.EXTERN) ||
                ne.hasFileScopedGlobals() && li.isStaticOrGlobal()) {
            or = new FileScope(o);
        } else if (ne.isCpp() && li.containsModifiers(Modifier.STATIC)) {
            s = li.getRoot() != null ? li.getRoot().getName() : null;
            or = s != null ? new FuncScope(o, s) : new FileScope(o);
        } else if (ne.isPython() || ne.isScripting()) {
            s = li.getName();
            if (s != null) {
                return ScopedName.create(s, ne, or);
            }
        }
        return ScopedName.create("", ne, or);
    }

    /**
     * True when a C++ declaration found in a block sits later in the same file than the use. Such
     * a declaration cannot yet be visible at the use, so resolveSymbol keeps searching outward.
     * Temporary names and fields never count.
     */
    private static boolean isShadowing(String s, ProgramNode ks, Declaration kk, KindResolver mg) {
        boolean flag = ks.getEnclosingModule().getLanguage().isCpp();
        return !isTempName(s) &&
                !(kk instanceof FieldDecl) &&
                flag &&
                (mg instanceof Block) &&
                kk.getLocation().compareLocation(ks.getLocation()) > 0 &&
                cn.com.solbevel.util.CompareUtils.equal(ks.getLocation().getFile(), kk.getLocation().getFile());
    }


    /**
     * Searches from the node's own scope (or the node itself, when it is a scope) outward until a
     * declaration of the name is accepted. A match is passed over in three cases: a Java
     * block-local declared after the use; the JSP "out" variable declared in a later statement of
     * the starting block; and a C++ match that isShadowing rejects.
     */
    public static Declaration resolveSymbol(String s, ProgramNode ks) {
        Declaration kk = null;
        KindResolver mg;
        if (ks instanceof KindResolver) {
            mg = (KindResolver) ks;
        } else {
            mg = ks.getEnclosingScope();
        }
        KindResolver mg1 = mg;
        Language2 ne = ks.getSymbolScope();
        boolean flag = ne == Language2.JAVA;
        boolean flag1 = ne == Language2.JSP;
        do {
            if (mg == null) {
                break;
            }
            kk = mg.findKind(s);
            if (kk == null ||
                    !isTempName(s) &&
                            !(kk instanceof FieldDecl) &&
                            flag &&
                            (mg instanceof Block) &&
                            kk.getLocation().compareLocation(ks.getLocation()) > 0 ||
                            flag1 &&
                                    "out".equals(s) &&
                                    mg == mg1 &&
                                    (mg instanceof Block) &&
                                    ((Block) mg).indexOfChild(kk.getEnclosingStatement()) >
                                            ((Block) mg).indexOfChild(ks.getEnclosingStatement()) ||
                            isShadowing(s, ks, kk, mg)) {
                mg = mg.getEnclosingScope();
            } else {
                break;
            }
        } while (true);
        // For C++ only, when the filtered walk finds nothing, a second walk from the starting
        // scope takes the first match, ignoring position.
        if (kk == null &&
                ne.isCpp()) {
            for (KindResolver mg2 = mg1; mg2 != null; mg2 = mg2.getEnclosingScope()) {
                kk = mg2.findKind(s);
                if (kk != null) {
                    break;
                }
            }

        }
        return kk;
    }


    /**
     * Returns the node only when it is also an Expression, and null otherwise.
     */
    public static Expression asInstanceMember(ResolvedType kn) {
        return (kn instanceof Expression) ? (Expression) kn : null;
    }


    /**
     * Two variable references match on their declarations, and two field accesses on their fields.
     * A variable compared with a field access, or any other pairing, is false.
     */
    public static boolean isSameMember(Expression kp, Expression kp1) {
        if (kp.isVariable() && kp1.isVariable()) {
            return kp.asVariable().getVarDecl().equals(kp1.asVariable().getVarDecl());
        } else if (kp.isFieldAccess() && kp1.isFieldAccess()) {
            return kp.asFieldAccess().getField().equals(kp1.asFieldAccess().getField());
        } else {
            return false;
        }
    }


    /** True for an expression whose type its language leaves out of the analysis. */
    public static boolean isIgnored(Expression expression) {
        LanguageSupport support = expression.getSymbolScope().support;
        return support != null && support.isIgnoredType(expression.getResolvedType());
    }

    /** True for a type whose values hold parts of their own: a class or an array; an unknown type counts as one. */
    public static boolean isComposite(TypeRef type) {
        return type == null || type.isClassType() || type.isArrayType();
    }

    /** True for a symbol that no assignment changes: one that is no field or variable, or a const field. */
    public static boolean isImmutable(Language symbol) {
        if (symbol == null)
            return false;
        if (symbol.getKind() != Kind.FIELD && symbol.getKind() != Kind.VARIABLE)
            return true;
        return symbol instanceof FieldMeta && ((FieldMeta) symbol).hasModifier(Modifier.CONST);
    }

    @Marker2
    public static boolean isTempName(String s) {
        if (cn.com.solbevel.util.TextUtils.isEmpty(s)) {
            return false;
        } else {
            return s.startsWith("~t");
        }
    }


    /** The name that languages with environments give one (see JavaScriptLanguage.getEnvironmentName). */
    public static boolean isEnvironment(String s) {
        return "~environment".equals(s);
    }

    /** A .NET property accessor: the compiled name is get_ or set_ plus the property's name. */
    public static boolean isPropertyAccessor(String s) {
        return s != null && (s.startsWith("get_") || s.startsWith("set_"));
    }

    /**
     * True for names that start with "~" (which covers every "~t" temporary name) or that end with
     * "~hidden".
     */
    public static boolean isGeneratedName(String s) {
        return !s.startsWith("~") && !isTempName(s) && !s.endsWith("~hidden") ? false : true;
    }

    /**
     * Climbs from the expression through UnaryNode parents, and through PointerType parents while
     * the expression's own type is an array or delegating type. It is true only when the first
     * other ancestor is an Assignment whose target is the node reached so far. Any other ancestor,
     * or reaching the root, gives false.
     */
    public static boolean isDirectlyNested(Expression kp) {
        for (ProgramNode ks = kp; ks != null; ks = ks.getParent()) {
            ProgramNode ks1 = ks.getParent();
            if (ks1 == null) {
                return false;
            }
            if (ks1 instanceof UnaryNode || (ks1 instanceof PointerType)) {

                if (ks1 instanceof PointerType) {
                    TypeRef od = kp.computeType(true);
                    if (!(od instanceof ArrayTypeBase) && !(od instanceof DelegatingType)) {
                        return false;
                    }
                }
                continue;
            }

            if ((ks1 instanceof Assignment) &&
                    ((Assignment) ks1).getTarget() == ks) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Java flavour: single quotes are left unescaped.
     */
    public static String escapeJava(String s) {
        return escape(s, false);
    }


    /**
     * The buffer is created only when the first character needing an escape is met, and the
     * untouched prefix is copied into it then. A string with nothing to escape is returned as the
     * same object. flag decides whether a single quote becomes \'.
     */
    public static String escape(String s, boolean flag) {
        java.lang.StringBuffer stringbuffer = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String s1 = null;
            switch (c) {
                case '\n':
                    s1 = "\\n";
                    break;

                case '\r':
                    s1 = "\\r";
                    break;

                case '\b':
                    s1 = "\\b";
                    break;

                case '\t':
                    s1 = "\\t";
                    break;

                case '\f':
                    s1 = "\\f";
                    break;

                case '\'':
                    if (flag) {
                        s1 = "\\'";
                    } else if (stringbuffer != null) {
                        stringbuffer.append(c);
                    }
                    break;

                case '"':
                    s1 = "\\\"";
                    break;

                case '\\':
                    s1 = "\\\\";
                    break;

                default:
                    if (c < ' ' || c > '~') {
                        String s2 = (new StringBuilder("0000")).append(Integer.toString(c, 16)).toString();
                        s1 = (new StringBuilder("\\u")).append(s2.substring(s2.length() - 4, s2.length())).toString();
                    } else if (stringbuffer != null) {
                        stringbuffer.append(c);
                    }
                    break;
            }
            if (s1 != null) {
                if (stringbuffer == null) {
                    stringbuffer = new java.lang.StringBuffer();
                    if (i > 0) {
                        stringbuffer.append(s.substring(0, i));
                    }
                }
                stringbuffer.append(s1);
            }
        }

        if (stringbuffer != null) {
            return stringbuffer.toString();
        } else {
            return s;
        }
    }


    /**
     * True for references to static or global variables and for accesses to static fields; false
     * for everything else.
     */
    public static boolean isDeclaredInInterface(Expression kp) {
        if (kp instanceof VarNode) {
            return ((VarNode) kp).getVarDecl().isStaticOrGlobal();
        }
        if (kp.isFieldAccess()) {
            return ((FieldAccessExpr) kp).getField().isStatic();
        }
        return false;
    }


    /**
     * kc must be a try block whose parent is a Block. It finds kc among its siblings by identity
     * and collects the catch blocks that directly follow it, stopping at the first statement that
     * is not one. A try with no catches gives an empty list.
     */
    public static List<Block> getTrailingBlocks(Block kc) {
        if (!kc.isTry()) {
            throw new IllegalArgumentException();
        }
        List<Block> list = new ArrayList<Block>();
        List list1 = ((Block) kc.getParent()).getChildren();
        int i;
        for (i = 0; i < list1.size() && list1.get(i) != kc; i++) {

        }
        Statement ky;
        do {
            if (++i >= list1.size() || !((ky = (Statement) list1.get(i)) instanceof Block) ||
                    !((Block) ky).isCatch()) {
                break;
            }
            list.add((Block) ky);
        } while (true);
        return list;
    }

    /**
     * Skips the run of catch blocks after the try and returns the statement that follows, but only
     * when it is a Block. It returns null when the try and its catches end the parent's children.
     */
    public static Block getNextSibling(Block kc) {
        if (!kc.isTry()) {
            throw new IllegalArgumentException();
        }
        List list = ((Block) kc.getParent()).getChildren();
        int i;
        Statement ky;
        for (i = 0; i < list.size() && list.get(i) != kc; i++) {

        }
        ky = null;
        do {
            if (++i >= list.size() || !((ky = (Statement) list.get(i)) instanceof Block) ||
                    !((Block) ky).isCatch()) {
                break;
            }
        } while (true);
        ky = i < list.size() ? (Statement) list.get(i) : null;
        if (ky instanceof Block) {
            return (Block) ky;
        } else {
            return null;
        }
    }

    /**
     * Writes a JVM type descriptor, for example "I" for int, "[I" for int[] and
     * "Ljava/lang/String;" for a class named java.lang.String. FLOAT128 is written as 'F', the
     * same as float. Delegating types are written as their target type.
     */
    private static void appendDescriptor(TypeRef od, java.lang.StringBuffer stringbuffer) {
        if (od instanceof PrimitiveParamType) {
            DataType pb1 = ((PrimitiveParamType) od).getKind();
            switch (pb1) {
                case BOOLEAN:
                    stringbuffer.append('Z');
                    return;

                case BYTE:
                    stringbuffer.append('B');
                    return;

                case CHAR:
                    stringbuffer.append('C');
                    return;

                case SHORT:
                    stringbuffer.append('S');
                    return;

                case INT:
                    stringbuffer.append('I');
                    return;

                case LONG:
                    stringbuffer.append('J');
                    return;

                case FLOAT:
                    stringbuffer.append('F');
                    return;

                case DOUBLE:
                    stringbuffer.append('D');
                    return;

                case VOID:
                    stringbuffer.append('V');
                    return;

                case FLOAT128:
                    stringbuffer.append('F');
                    return;
            }
            assert false : pb1.name();
        } else if (od instanceof ClassType) {
            stringbuffer.
                    append('L').
                    append(((ClassType) od).getDefinition().getDisplayName().replace('.', '/')).
                    append(';');
        } else if (od instanceof DelegatingType) {
            appendDescriptor(((DelegatingType) od).getTarget(), stringbuffer);
        } else if (od instanceof ArrayTypeBase) {
            stringbuffer.append('[');
            appendDescriptor(((ArrayTypeBase) od).getElement(), stringbuffer);
        } else {
            assert false : od.getClass().getName();
        }
    }

    /**
     * Builds name(params)return in JVM descriptor form. Static initializers are named "<clinit>"
     * and constructors "<init>". The receiver slot is left out of the parameter list, and nothing
     * follows the parenthesis when getMethodType is null. For example, a method m taking int and
     * java.lang.String and returning boolean gives "m(ILjava/lang/String;)Z".
     */
    public static String getJvmSignature(FunctionDescriptor oa) {
        assert oa.getLanguage().isJava();

        java.lang.StringBuffer stringbuffer = new java.lang.StringBuffer();
        String s;
        if (oa.isStaticInit()) {
            s = "<clinit>";
        } else if (oa.isConstructor()) {
            s = "<init>";
        } else {
            s = oa.getName();
        }
        stringbuffer.append(s);
        stringbuffer.append('(');
        TypeRef od = oa.getMethodType();
        TypeRef aod[] = oa.getParamTypes();
        int i = 0;
        if (oa.hasReceiver()) {
            i++;
        }
        for (int j = i; j < aod.length; j++) {
            appendDescriptor(aod[j], stringbuffer);

        }
        stringbuffer.append(")");
        if (od != null) {
            appendDescriptor(od, stringbuffer);

        }
        return stringbuffer.toString();
    }

    /**
     * True when any enclosing body, starting with the innermost, is a catch or finally block.
     */
    public static boolean hasSpecialBlock(ResolvedType kn) {
        Block kc = kn.getEnclosingBody();
        for (; kc != null; kc = kc.getEnclosingBody()) {
            if (kc.isCatch() || kc.isFinally()) {
                return true;
            }
        }

        return false;
    }


    /**
     * True when any ancestor is a TripleNode carrying this exact label.
     */
    public static boolean hasToStringMarker(ResolvedType kn) {
        String s = "__toString____L__~tool~generated~";

        ProgramNode ks = kn.getParent();
        for (; ks != null; ks = ks.getParent()) {
            if ((ks instanceof TripleNode) &&
                    s.equals(((TripleNode) ks).getLabel())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Matches on the exact unique name "__instanceof"; a null function or a null unique name gives
     * false.
     */
    public static boolean isInstanceOfCall(FunctionDescriptor oa) {
        return oa != null && oa.getUniqueName() != null && oa.getUniqueName().equals("__instanceof") ? true : false;
    }


    /**
     * Java only: the expression must have a delegating type and sit directly under a UnaryNode. It
     * is then true when the outermost node of that unbroken UnaryNode chain has Java's Object
     * type.
     */
    public static boolean isJavaMemberAccess(Expression kp) {
        if (kp.getSymbolScope().isJava()) {
            if (!(kp.getResolvedType() instanceof DelegatingType)) {
                return false;
            }
            if (!(kp.getParent() instanceof UnaryNode)) {
                return false;
            }
            UnaryNode kv;
            for (kv = (UnaryNode) cn.com.solbevel.util.CompareUtils.checkNotNull(kp.getParent()); kv.getParent() instanceof UnaryNode; kv = (UnaryNode) cn.com.solbevel.util.CompareUtils.checkNotNull(kv.getParent())) {

            }
            TypeRef od = kv.getResolvedType();
            if (cn.com.solbevel.util.CompareUtils.equal(Language2.JAVA.getObjectType(), od)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Follows the left operand of binary nodes, the pointed type of PointerType nodes and the
     * receiver of field accesses, down to the base VarNode. It returns null when the chain ends in
     * anything else, or when the start is not an Expression.
     */
    public static VarNode findOwningDeclaration(ResolvedType kn) {
        if (!(kn instanceof Expression)) {
            return null;
        }
        if (kn instanceof BinaryNode) {
            return findOwningDeclaration((ResolvedType) ((BinaryNode) kn).getLeft());
        }
        if (kn instanceof PointerType) {
            return findOwningDeclaration(
                    (ResolvedType) ((PointerType) kn).getPointedType());
        }
        if (kn instanceof FieldAccessExpr) {
            return findOwningDeclaration((ResolvedType) ((FieldAccessExpr) kn).getReceiver());
        }
        if (kn instanceof VarNode) {
            return (VarNode) kn;
        } else {
            return null;
        }
    }


    /**
     * True when a value of type od fits where od1 is expected. Either side being AnyType on the
     * target side, or types being equal, passes. Delegating and array types compare their targets
     * or elements, so arrays are covariant. ArrayParamType is unwrapped on either side. Class
     * types need od's type to be od1's, or to have it as a supertype. Null and ListFormula types
     * never fit.
     */
    public static boolean isAssignable(TypeRef od, TypeRef od1) {
        if (od == null || od1 == null ||
                (od instanceof ListFormula) || (od1 instanceof ListFormula)) {
            return false;
        }
        if (od.equals(od1)) {
            return true;
        }
        if (od1 instanceof AnyType) {
            return true;
        }
        if ((od instanceof DelegatingType) && (od1 instanceof DelegatingType)) {
            return isAssignable(
                    ((DelegatingType) od).getTarget(),
                    ((DelegatingType) od1).getTarget());
        }
        if ((od instanceof ArrayTypeBase) && (od1 instanceof ArrayTypeBase)) {
            return isAssignable(
                    ((ArrayTypeBase) od).getElement(),
                    ((ArrayTypeBase) od1).getElement());
        }
        if ((od instanceof ArrayParamType)) {
            return isAssignable(
                    ((ArrayParamType) od).getTarget(),
                    od1);
        }
        if ((od1 instanceof ArrayParamType)) {
            return isAssignable(
                    od,
                    ((ArrayParamType) od1).getTarget());
        }
        if ((od instanceof ClassType) && (od1 instanceof ClassType)) {
            TypeMeta ou = od.getTypeMeta();
            TypeMeta ou1 = od1.getTypeMeta();
            if (ou.equals(ou1) || hasSupertype(ou, ou1)) {
                return true;
            }
        }
        return false;

    }


    /**
     * Depth-first search through the declared supertypes, recursing into each, and skipping null
     * entries.
     */
    public static boolean hasSupertype(TypeMeta ou, TypeMeta ou1) {
        Iterator iterator = ou.getSuperTypeSet().iterator();
        TypeMeta ou2;
        do {
            if (!iterator.hasNext()) {
                break;
            }
            ou2 = (TypeMeta) iterator.next();
            if (ou2 == null ||
                    !ou2.equals(ou1) && !hasSupertype(ou2, ou1)) {
                continue;
            }
            return true;
        } while (true);
        return false;
    }


    /**
     * CatchJumpInserter maps existing statements to new ones. The inserts are done after the walk,
     * so the tree is not changed while the visitor traverses it. It returns true when at least one
     * statement was inserted.
     */
    public static boolean adjustBlockIndices(Block kc) {
        Map map = new HashMap();
        (new CatchJumpInserter(map)).visit(kc, null);
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            Statement ky = (Statement) iterator.next();
            Block kc1 = ky.getEnclosingBody();
            // terminal statements get the new statement in front of them, others right after
            if (ky instanceof TerminalStatement) {
                kc1.insertChild((Statement) map.get(ky), kc1.indexOfChild(ky));
            } else {
                kc1.insertChild((Statement) map.get(ky), kc1.indexOfChild(ky) + 1);
            }
        }

        return !map.isEmpty();
    }


    /**
     * A lookup that throws is logged and yields UnknownTypeMeta.ensureSuperTypes(). A lookup that
     * simply finds nothing returns null.
     */
    public static TypeMeta resolveCSharpType(String s) {
        try {
            return NameTable.getPrimaryContext().findType(s, Language2.CSHARP);
        } catch (Exception ex) {
            ProjectLogger.severe((new StringBuilder("Could not resolve type: ")).append(s).toString(), ex);
        }
        return UnknownTypeMeta.ensureSuperTypes();
    }


    /**
     * The type only supplies the language; the first function registered under the name in that
     * language is returned. When none is found, or the lookup throws, a new IntTypeSymbol named
     * "UNKNOWN" is returned.
     */
    public static FunctionDescriptor findMethod(TypeMeta ou, String s) {
        try {
            FluentList uz = NameTable.getPrimaryContext().lookupFuns(ou.getLanguage(), s);
            if (!uz.isEmpty()) {
                return (FunctionDescriptor) uz.get(0);
            }
            return new IntTypeSymbol("UNKNOWN", Language2.CSHARP);
        } catch (Exception exception) {
            return new IntTypeSymbol("UNKNOWN", Language2.CSHARP);
        }
    }


    /**
     * Filters every type in the primary name table by language. With no name table, the error is
     * logged, the failing lookup is caught and logged too, and an empty set is returned.
     */
    public static Collection<TypeMeta> getTypesInLanguage(Language2 ne) {
        Collection collection = new HashSet();
        if (NameTable.getPrimaryContext() == null)
            ProjectLogger.severe("No back-end name-table yet.");
        try {
            for (Iterator iterator = NameTable.getPrimaryContext().getAllTypes().iterator(); iterator.
                    hasNext(); ) {
                TypeMeta ou = (TypeMeta) iterator.next();
                if (ou.getLanguage() == ne) {
                    collection.add(ou);
                }
            }

        } catch (Exception exception) {
            ProjectLogger.severe("Error while filtering the name table.", exception);
        }
        return collection;
    }


    /**
     * A null map is ignored. The set for a key is created on its first value, and duplicate values
     * collapse in the HashSet.
     */
    public static <T, U> void putIntoSetMap(Map<T, Set<U>> map, T t, U u) {
        if (map == null) {
            return;
        }
        Set set = (Set) map.get(t);
        if (set == null) {
            set = new HashSet();
            map.put(t, set);
        }
        set.add(u);
    }


    /**
     * Checks the block's single call; null when the block or its call is missing, or when the name
     * does not match.
     */
    public static FunctionDescriptor findMethodIn(SingleChildBlock kd, String s) {
        if (kd != null) {
            FunctionCall kq = kd.getChild();
            if (kq != null) {
                return matchCallable(kq, s);
            }
        }
        return null;
    }


    /**
     * Returns the resolved function only when its unique name equals s exactly; unresolved calls
     * give null.
     */
    public static FunctionDescriptor matchCallable(FunctionCall kq, String s) {
        FunctionDescriptor oa = null;
        if (kq != null) {
            oa = kq.resolveFunction();
            if (oa != null) {
                String s1 = oa.getUniqueName();
                if (s1 != null && s1.equals(s)) {
                    return oa;
                }
            }
        }

        return null;
    }


    /**
     * MatchCollector walks the whole function and adds to the set the calls it matches against s.
     */
    public static Set<FunctionCall> findNodesNamed(FunDecl kr, String s) {
        HashSet hashset = new HashSet();
        (new MatchCollector(s, hashset)).visit(kr, null);
        return hashset;
    }


    /**
     * A constant variable whose value resolves to a StringConst gives that string. A member
     * reference whose field binding is a StaticFieldDescriptor with a StringConst container gives
     * that string. Everything else gives null.
     */
    public static String getTypeAnnotationName(Expression kp) {
        if (kp instanceof VarNode) {
            VarNode lh = (VarNode) kp;
            if (lh.getVarDecl().isConstant()) {
                ConstValue vv = ExpressionValueAnalyzer.resolveValue(((ResolvedType) lh));
                if (vv instanceof StringConst) {
                    return ((StringConst) vv).getValue();
                }
            }
        }
        if (kp instanceof MemberReference) {
            ClassDescriptor oc = ((MemberReference) cn.com.solbevel.util.CompareUtils.checkNotNull(kp)).getField().getBinding();
            if (oc instanceof StaticFieldDescriptor) {
                ConstValue vv1 = oc.getContainer();
                if (vv1 instanceof StringConst) {
                    return ((StringConst) vv1).getValue();
                }
            }
        }
        return null;
    }

    static {
        // isValueType checks C# classes against these display names.
        csharpNumericTypes = (new String[]{
                "System.Int16", "System.UInt16", "System.Int32", "System.UInt32", "System.Int64", "System.UInt64", "System.Decimal", "System.Double", "System.Byte", "System.Boolean", "System.SByte", "System.Single"
        });
    }
}
