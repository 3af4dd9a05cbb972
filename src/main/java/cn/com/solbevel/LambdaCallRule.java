/*
 * Inserts explicit calls into a function's statement lists wherever a call-mode rule matches a
 * lambda or callable value, so that the value is invoked where the rule says it is called. apply
 * gathers matches from the repository's bound rules and from sink rules found by an
 * ArgumentPairCollector, and each match is a list of (node, ElementPath) pairs. tryRewrite
 * rebuilds the lambda and its arguments as expressions along those paths and builds one of three
 * calls: a method call named from the rule's signature, a property call for dynamic languages, or
 * a call of the functional type's single abstract method. attachCall then places that call beside
 * the matched statement. A persisted per-statement set of fired rule ids stops a rule from firing
 * twice at one statement, and a static counter gives generated temporaries unique names.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one ArgumentPairCollector per instance; the counter and patterns are static and shared by
 * every instance.
 */
public class LambdaCallRule implements TransformFeature {

    /**
     * Set of rule ids already fired at a node, stored as a serializable attribute and empty by
     * default; it is checked and extended in tryRewrite and copied onto nodes that attachCall
     * generates or moves.
     */
    private final static SerialTagged<PersistentSet<String>> callsPropRules = new SerialTagged<>(Marker.CALLS_PROP_RULES_FIRED, PersistentSet.empty());
    /**
     * Flag set to TRUE on every node that attachCall inserts for a rule; by default it is null.
     */
    private final static SerialTagged<Boolean> callsGenerateRules = new SerialTagged<>(Marker.CALLS_GENERATE_RULES_FIRED, null);

    /**
     * Supplies the numeric suffix for generated temporaries such as "~t~loc1" or "~t~calls2";
     * being static and atomic, no two temporaries get the same number within one run, across all
     * instances and threads.
     */
    private static AtomicInteger tempCounter = new AtomicInteger(1);

    /**
     * Splits "Class.method(params)" into class, method and parameter text. The lazy first group
     * backtracks to the last dot before the name, so "p.C.m(int)" gives "p.C", "m" and "int".
     */
    private final static Pattern methodSigPattern = Pattern.compile("(.*?)\\.([^.]+)\\((.*?)\\)");
    /**
     * Splits "name:type" at the first colon, so "a:Int" gives "a" and "Int".
     */
    private final static Pattern paramTypePattern = Pattern.compile("(.*?):(.*)");
    /**
     * Matches a base type name followed by zero or more "[]" pairs, with optional spaces inside
     * and after each pair.
     */
    private static Pattern arrayTypePattern = Pattern.compile("([^\\[\\]]*)(\\[\\s*\\]\\s*)*");

    /**
     * Visitor that fills a map from each SinkRule to its list of bindings when applyRules runs it
     * over a function.
     */
    private ArgumentPairCollector lambdaMap = new ArgumentPairCollector();

    @Override
    public boolean isApplicable(FunDecl fun) {
        return true;
    }

    @Override
    @NotNull
    public String getName() {
        return "LambdaCall";
    }

    @Override
    public boolean apply(FunDecl fun) {
        // The flag starts false and is set by tryRewrite after any call is inserted, so the result
        // tells whether this run changed the function.
        MutableBoolean onceMore = new MutableBoolean(false);
        applyRules(fun, onceMore);
        return onceMore.booleanValue();
    }

    /**
     * Runs two rule sources in order: every bound rule from the repository, scanned against the
     * function, and then every sink rule the collector finds in it. Insertions made by the first
     * source are present when the collector walks the tree.
     */
    public void applyRules(FunDecl fun, MutableBoolean onceMore) {
        Language2 language = fun.getSymbolScope();

        for (SimpleBoundRule boundRule : RuleLoader.getRuleRepository().getBoundRules()) {
            RuleBase rule = boundRule.getValue();
            // A bound rule with no value has nothing to scan and is skipped.
            if (rule == null) {
                continue;
            }
            List matches = rule.scan(fun);
            // Only keyed rules supply a signature, taken from their id; for others it stays null,
            // and tryRewrite rejects that for a calls-method rule.
            String signature = null;
            if (rule instanceof KeyedRuleBase) {
                signature = ((KeyedRuleBase) rule).getId();
            }
            applyToRule(fun, language, boundRule, matches, signature, onceMore);
        }

        // This local map, which shadows the field name, receives the collector's result keyed by
        // SinkRule; each value is that rule's list of bindings.
        Map lambdaMap = new HashMap<>();
        fun.accept(this.lambdaMap, lambdaMap);
        for (Map.Entry entry : (Set<Map.Entry>) lambdaMap.entrySet()) {
            SinkRule rule = (SinkRule) entry.getKey();
            String signature = rule.getMethodSignature();
            applyToRule(fun, language, rule, (List) entry.getValue(), signature, onceMore);
        }
    }

    /**
     * Tries the bindings in order, skipping empty ones, and stops at the first one for which
     * tryRewrite returns true. tryRewrite returns false after a successful rewrite as well as on
     * most rejections, so every non-empty binding is tried until one returns true or the list
     * ends.
     */
    private void applyToRule(FunDecl fun, Language2 language, CallModeRule rule, List<List<Pair<ProgramNode, ElementPath>>> bindings, String signature, MutableBoolean onceMore) {
        String ruleId = rule.getId();
        Iterator iterator = bindings.iterator();

        List paths;
        do {
            if (!iterator.hasNext()) {
                return;
            }
            paths = (List) iterator.next();
        } while (paths.isEmpty() || !tryRewrite(fun, language, rule, ruleId, paths, signature, onceMore));
    }

    /**
     * Each pair holds a matched node and the ElementPath from it to the value. The first pair is
     * either a statement, followed by the lambda pair, or the lambda expression itself; the pairs
     * after the lambda are call arguments. Returns true only when the call cannot be built for
     * reasons logged below; it returns false on success and when the binding does not fit.
     */
    private boolean tryRewrite(FunDecl fun, Language2 language, CallModeRule rule, String ruleId, List<Pair<ProgramNode, ElementPath>> paths, String signature, MutableBoolean onceMore) {
        // A calls-method rule needs a signature to name the call it builds; without one, the rule
        // is logged and the binding is skipped.
        if (rule.isCallsMethod() && signature == null) {
            ProjectLogger.severe("规则 ${1} 缺少 methodSignature字符串", new Object[]{ruleId});
            return false;
        }

        if (paths.size() >= 1 && paths.get(0) != null) {
            int index;
            Pair pair = paths.get(0);
            Statement statement;

            Pair pair2;
            // Statement-first form: the second pair must exist and be an expression, and argument
            // pairs start at position two.
            if (pair.getLeft() instanceof Statement) {
                statement = (Statement) CompareUtils.cast((ProgramNode) pair.getLeft());
                if (paths.size() < 2 || paths.get(1) == null) {
                    return false;
                }

                pair2 = paths.get(1);
                if (!(pair2.getLeft() instanceof Expression)) {
                    return false;
                }
                index = 1;
            } else {
                if (!(pair.getLeft() instanceof Expression)) {
                    return false;
                }

                // Expression-first form: the statement is the one enclosing the lambda, and
                // argument pairs start at position one.
                statement = ((Expression) CompareUtils.cast((ProgramNode) pair.getLeft())).getEnclosingStatement();
                pair2 = pair;
                index = 0;
            }

            // The statement is marked with the rule id before the lambda path is resolved, so a
            // binding that fails afterwards is not tried again at this statement.
            PersistentSet builder = statement.getSerializableAttribute(callsPropRules);
            if (builder.contains(rule.getId())) {
                return false;
            }

            statement.setSerializableAttribute(callsPropRules, builder.append(rule.getId()));
            ProjectLogger.severe(new StringBuilder().append("Calls rule ").append(ruleId).append(" fired at ").append(statement.getLocation()).toString());
            // Rebuilds the lambda as a new expression by applying its path to the matched node;
            // the right side is the resolved type, which later picks the callable type or the
            // property owner.
            Pair args = wrapAccessPath((Expression) CompareUtils.cast((ProgramNode) pair2.getLeft()), (ElementPath) pair2.getRight());
            if (args == null) {
                return false;
            }

            Expression thisExpr = (Expression) args.getLeft();
            List argNodes = Lists.newArrayList();
            int bindingCount = paths.size();

            // index is 1 only in the statement-first form, so arguments start after the statement
            // and lambda pairs; otherwise they start after the lambda alone.
            for (int i = index != 0 ? 2 : 1; i < bindingCount; ++i) {
                Pair arg = paths.get(i);
                if (arg == null) {
                    return false;
                }

                if (!(arg.getLeft() instanceof Expression)) {
                    // Non-expression argument: store it in a temporary local placed before the statement
                    Block enclosingBody = statement.getEnclosingBody();
                    int idx = enclosingBody.indexOfChild(statement);
                    // Declaration and assignment go in front of the statement, in that order, with
                    // idx++ keeping the assignment after the declaration, so the temporary holds
                    // the value before the statement runs.
                    VariableDeclaration local = new VariableDeclaration(statement, "~t~loc" + tempCounter.getAndIncrement(), new CompositeNode(statement, TypeRef.ANY));
                    enclosingBody.insertChild(new Binding2(local), idx++);
                    enclosingBody.insertChild(new Assignment(statement, new VarNode(local), ((ResolvedType) arg.getLeft())), idx++);
                    arg = Pair.of(new VarNode(local), (ElementPath) arg.getRight());
                }

                // Each argument is rebuilt along its path just like the lambda; any argument that
                // cannot be rebuilt drops the whole binding, and no call is made.
                Pair arg1 = wrapAccessPath((Expression) CompareUtils.cast((ResolvedType) arg.getLeft()), (ElementPath) arg.getRight());
                if (arg1 == null) {
                    return false;
                }
                argNodes.add((Expression) arg1.getLeft());
            }

            // A method call and a functional-interface call get the lambda receiver first; a
            // dynamic-language call has it placed by createTransformer.
            if (rule.isCallsMethod()) {
                FunctionCall funCall = new FunctionCall(statement.getLocation());

                String funName;
                try {
                    // Java and Kotlin get the encoded form from buildSignature, Visual Basic and
                    // Swift their own forms; other languages, C++ included, throw, and the binding
                    // stops with true.
                    funName = this.buildMethodSignature(signature, language, ruleId);
                } catch (TransformException e) {
                    return true;
                }

                funCall.setName(funName);
                // The lambda's receiver expression becomes the first argument, ahead of the rule's
                // own arguments.
                argNodes.add(0, thisExpr.copy());
                funCall.setArguments((Expression[]) argNodes.toArray(new Expression[argNodes.size()]));
                funCall.setExplicit(true);
                attachCall((Expression) pair2.getLeft(), statement, funCall, rule, builder);
            } else if (!language.isJava() && !language.isCpp() && !language.isDotNet() && !language.isKotlin()) {
                FunCallExpr transformed = this.createTransformer(((TypeRef) args.getRight()).getBaseType(), thisExpr, statement, argNodes, language, rule);
                attachCall((Expression) pair2.getLeft(), statement, transformed, rule, builder);
            } else {
                TypeMeta functionalInterface;
                // The map form of the rule has no equivalent in these languages and is logged as
                // unsupported.
                if (rule.isCallsMap()) {
                    ProjectLogger.severe("${0}语言不支持Lambda Map规则${1}", new Object[]{language.getName(), ruleId});
                    return true;
                }

                if (((TypeRef) args.getRight()).isPrimitive()) {
                    ProjectLogger.severe("Lambda类型不应该是简单类型 规则id:${0}", new Object[]{ruleId});
                    return true;
                }

                // For .NET languages other than Visual Basic, the lambda's own type is the
                // callable type; elsewhere the type comes from the parameter of the call that
                // receives the lambda.
                if (language.isDotNet() && !language.isVisualBasic()) {
                    functionalInterface = ((TypeRef) args.getRight()).getTypeMeta();
                } else {
                    functionalInterface = findFunctionalType((ProgramNode) pair2.getLeft());
                }

                // In Visual Basic, when the parameter gives no type or one that is not an
                // interface, the lambda's own type is used instead.
                if (language.isVisualBasic() && (functionalInterface == null || !functionalInterface.isInterface())) {
                    functionalInterface = ((TypeRef) args.getRight()).getTypeMeta();
                }

                if (functionalInterface == null) {
                    ProjectLogger.severe("不能获得${0}表达式的类型 规则id:${1} ", new Object[]{((Expression) args.getLeft()).getLocation(), ruleId});
                    return true;
                }

                try {
                    // Throws IllegalStateException when the type has more than one candidate
                    // method; that case is logged below and, like a missing method, leaves no call
                    // inserted.
                    FunctionDescriptor functionMethod = findFunctionalMethod(functionalInterface);
                    if (functionMethod == null) {
                        ProjectLogger.severe("不能获得类型${0}的Lambda方法 规则id:${1} ", new Object[]{functionalInterface.getName(), ruleId});
                    } else {
                        FunctionCall funCall = new FunctionCall(statement.getLocation());
                        funCall.setResolvedOverload(functionMethod);
                        argNodes.add(0, thisExpr.copy());
                        funCall.setArguments((Expression[]) argNodes.toArray(new Expression[argNodes.size()]));
                        attachCall((Expression) pair2.getLeft(), statement, funCall, rule, builder);
                    }
                } catch (IllegalStateException e) {
                    ProjectLogger.severe("不能获得类型${0}的Lambda方法 规则id:${1} ", new Object[]{e, new Object[]{functionalInterface.getName(), ruleId}});
                }
            }

            // Reached after every branch that does not return early, including those that only
            // logged, so the function is refreshed and reported as changed.
            if (onceMore.isFalse()) {
                onceMore.setTrue();
            }

            fun.refresh();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Turns a rule's "Class.method(T1, T2)" string into a call name. For Java and Kotlin the class
     * type is resolved and becomes the first parameter type ahead of the listed ones, and the
     * result comes from buildSignature without the static marker. Visual Basic gives
     * "Raw.m~Raw^T1^T2^" from the trimmed text, and Swift uses buildSimpleSignature. Any other
     * language, C++ included, is logged and throws TransformException.
     */
    private String buildMethodSignature(String signature, Language2 language, String ruleId) throws TransformException {
        String fullClsName;
        if (!language.isJava() && !language.isCpp() && !language.isKotlin() && !language.isVisualBasic()) {
            if (language.isSwift()) {
                return this.buildSimpleSignature(signature, language, ruleId);
            }
        } else {
            Matcher matcher = methodSigPattern.matcher(signature);
            if (!matcher.matches()) {
                ProjectLogger.severe("方法签名${0}错误    规则id:${1}",
                        new Object[]{signature, ruleId});
                throw new TransformException();
            }

            fullClsName = this.resolveClassName(matcher.group(1).trim(), language, ruleId);
            String mthdName = matcher.group(2).trim();
            // An empty or blank parameter list yields no parameter types; otherwise the text is
            // split on commas and each piece is trimmed where it is used.
            String[] parTypes = matcher.group(3).trim().isEmpty() ? new String[0] : matcher.group(3).split(",");
            if (!language.isJava() && !language.isKotlin()) {
                if (language.isVisualBasic()) {
                    StringBuilder result = new StringBuilder(fullClsName);

                    result.append('.').append(mthdName).append('~');
                    result.append(fullClsName).append('^');
                    String[] typeNames = parTypes;
                    int length = parTypes.length;

                    for (int i = 0; i < length; ++i) {
                        String typeName = typeNames[i];
                        result.append(typeName.trim()).append('^');
                    }

                    return result.toString();
                }
            } else {
                ArrayList types = new ArrayList();
                types.add(this.resolveParamType(fullClsName, language, ruleId));
                String[] typeNames = parTypes;
                int length = parTypes.length;

                for (int i = 0; i < length; ++i) {
                    String typeName1 = typeNames[i];
                    types.add(this.resolveParamType(typeName1.trim(), language, ruleId));
                }

                // Example: "p.C.m(int, p.Q[])" resolves to types (C, int, Q[]) and, if C's raw
                // name is "p.C", encodes as "p~C~~m~I^?Lp~Q^", provided int resolves to a
                // primitive type.
                return buildSignature(fullClsName, mthdName, (TypeRef[]) types.toArray(new TypeRef[types.size()]), ModifierSet.EMPTY);
            }
        }

        ProjectLogger.severe("${0}语言不支持规则id:${1} 类型",
                new Object[]{language.getName(), ruleId});
        throw new TransformException();
    }

    // Encodes a method as "cls~~name~[S~]" followed by one "^"-terminated code per parameter type
    public static String buildSignature(String fullClsName, String mthdName, TypeRef[] paramTypes, ModifierSet modifiers) {
        // With no class name the result begins with the method name. Each non-null parameter gets
        // one '?' per array level, then a type code, then '^'; null parameters add nothing.
        StringBuffer out = new StringBuffer();
        if (fullClsName != null) {
            out.append(fullClsName.replace('.', '~'));
            out.append("~~");
        }
        out.append(mthdName).append('~');
        if (modifiers.hasAll(Modifier.STATIC)) {
            out.append("S~");
        }
        // Example: class "p.C", method "m", non-static, parameters int and a one-level array of a
        // class whose raw name is "p.Q" give "p~C~~m~I^?Lp~Q^".
        for (int i = 0; i < paramTypes.length; ++i) {
            TypeRef paramType = paramTypes[i];
            if (paramType != null) {
                for (int idx = 0; idx < paramType.getArrayDepth(); ++idx) {
                    out.append('?');
                }

                DataType ptk = paramType.getDataType();
                if (ptk != null) {
                    switch (ptk) {
                        case INT:
                            out.append('I');
                            break;
                        case SHORT:
                            out.append('S');
                            break;
                        case LONG:
                            out.append('J');
                            break;
                        case BYTE:
                            out.append('B');
                            break;
                        case CHAR:
                            out.append('C');
                            break;
                        case BOOLEAN:
                            out.append('Z');
                            break;
                        case FLOAT:
                            out.append('F');
                            break;
                        case DOUBLE:
                            out.append('D');
                            break;
                        case VARCHAR:
                            out.append("QVA");
                            break;
                        case VARCHAR2:
                            out.append("QV2");
                            break;
                        case NUMBER:
                            out.append("QNU");
                            break;
                        case NATURAL:
                            out.append("QNA");
                            break;
                        case REAL:
                            out.append("QRE");
                            break;
                        case DATE:
                            out.append("QDA");
                            break;
                        case BINARY_INTEGER:
                            out.append("QBI");
                            break;
                        case RAW:
                            out.append("QRA");
                            break;
                        case LONG_RAW:
                            out.append("QLR");
                            break;
                        case DECIMAL:
                            out.append("QDE");
                            break;
                        case BLOB:
                            out.append("QBL");
                            break;
                        case CLOB:
                            out.append("QCL");
                            break;
                        case NCLOB:
                            out.append("QNC");
                            break;
                        case BFILE:
                            out.append("QBF");
                            break;
                        case LONG_CHAR:
                            out.append("QLC");
                            break;
                        case NCHAR:
                            out.append("QNH");
                            break;
                        case NVARCHAR2:
                            out.append("QNV");
                            break;
                        case TIMESTAMP:
                            out.append("QTS");
                            break;
                        case INTERVAL_YEAR:
                            out.append("QIY");
                            break;
                        case INTERVAL_DAY:
                            out.append("QID");
                            break;
                        case ROWID:
                            out.append("QRO");
                            break;
                        case UROWID:
                            out.append("QUR");
                            break;
                        case CURSOR:
                            out.append("QCU");
                            break;
                        // With assertions disabled, an unlisted data type adds no code, and only
                        // the '^' follows.
                        default:
                            assert false;
                    }
                } else {
                    TypeMeta classdescriptor = paramType.getTypeMeta();
                    if (classdescriptor != null) {
                        // A nested class climbs to its outermost enclosing type, so it is encoded
                        // by that type's raw name.
                        while (classdescriptor.getOuterOrNull() != null) {
                            classdescriptor = classdescriptor.getOuterOrNull();
                        }

                        out.append('L').append(classdescriptor.getRawName().replace('.', '~'));
                    }
                }

                out.append('^');
            }
        }

        return out.toString();
    }

    /**
     * Builds "Raw~method" followed by "^type" for each parameter, and then ":name" for each named
     * parameter in order. Example: "C.m(a: Int, Int)", where C resolves to raw name "R", gives
     * "R~m^Int^Int:a"; unlike buildSignature there is no trailing '^'. A string that does not
     * match the pattern is logged and throws TransformException.
     */
    private String buildSimpleSignature(String signature, Language2 language, String ruleId) throws TransformException {
        Matcher matcher = methodSigPattern.matcher(signature);
        if (matcher.matches()) {
            String clsName = this.resolveClassName(matcher.group(1).trim(), language, ruleId);
            String mthdName = matcher.group(2).trim();
            String[] parTypes = new String[0];
            if (!matcher.group(3).trim().isEmpty()) {
                parTypes = matcher.group(3).split(",");
            }

            StringBuilder result = new StringBuilder();
            result.append(clsName);
            result.append("~");
            result.append(mthdName);
            ArrayList names = new ArrayList();
            String[] typeNames = parTypes;
            int length = parTypes.length;

            String trimmed;
            for (int i = 0; i < length; ++i) {
                String typeName = typeNames[i];
                result.append("^");
                trimmed = typeName.trim();
                // A parameter may be written as "name:type"; names are appended after all types
                Matcher matcher1 = paramTypePattern.matcher(trimmed);
                if (matcher1.matches()) {
                    String paramName = matcher1.group(1).trim();
                    trimmed = matcher1.group(2).trim();
                    result.append(trimmed);
                    names.add(paramName);
                } else {
                    result.append(trimmed);
                }
            }

            // Names come after all the types, so unnamed parameters still add a type but no
            // ":name".
            for (String name : (List<String>) names) {
                result.append(":").append(name);
            }

            return result.toString();
        } else {
            ProjectLogger.severe("方法签名${0}错误    规则id:${1}",
                    new Object[]{signature, ruleId});
            throw new TransformException();
        }
    }

    private String resolveClassName(String className, Language2 language, String ruleId)
            throws TransformException {
        // Throws TransformException from resolveType when the name is unknown; the class name in a
        // signature must therefore resolve in the analysed code.
        TypeMeta classdescriptor = this.resolveType(className, language, ruleId);
        return classdescriptor.getRawName();
    }

    private TypeMeta resolveType(String className, Language2 language, String ruleId)
            throws TransformException {
        // An unknown name is logged and throws; with several matches a warning is logged, and the
        // first match is used.
        FluentList types = AnalysisEngine.getInstance().getNameTable().lookupTypes(className, language);
        if (types.isEmpty()) {
            ProjectLogger.severe("类型${0}错误    规则id:${1}",
                    new Object[]{className, ruleId});
            throw new TransformException();
        } else {
            if (types.size() > 1) {
                ProjectLogger.warning("查找到多个类型${0}   规则id:${1}",
                        new Object[]{className, ruleId});
            }

            return (TypeMeta) types.get(0);
        }
    }

    private TypeRef resolveParamType(String paramTypeString, Language2 language, String ruleId)
            throws TransformException {
        // Counts every '[' after the base name to get the array depth. Example: "p.Q[][]" gives
        // base "p.Q" and depth 2, so the resolved type is wrapped by toArray twice.
        Matcher matcher = arrayTypePattern.matcher(paramTypeString);
        if (matcher.matches()) {
            String typeName = matcher.group(1).trim();
            int dimension = 0;

            // Counting starts after the untrimmed base group, so spaces before the first '[' are
            // neither counted nor part of the base name.
            for (int j = matcher.group(1).length(); j < paramTypeString.length(); ++j) {
                if (paramTypeString.charAt(j) == '[') {
                    ++dimension;
                }
            }

            TypeMeta classdescriptor = this.resolveType(typeName, language, ruleId);
            TypeRef returntype = TypeRef.of(classdescriptor);

            for (int i = 0; i < dimension; ++i) {
                returntype = returntype.toArray();
            }

            return returntype;
        } else {
            ProjectLogger.severe("参数类型${0}错误    规则id:${1}",
                    new Object[]{paramTypeString, ruleId});
            throw new TransformException();
        }
    }

    /**
     * Builds the call used for dynamic languages. The callee is the language's call property, read
     * from the receiver; for map rules it is read from the receiver indexed by a generated
     * wildcard key. Arguments are rearranged by the language's flags: receiver first, a null
     * placeholder when the list must not be empty, and a call target at position 0 or 1. Throws
     * IllegalStateException when the language has no call property name.
     */
    private FunCallExpr createTransformer(TypeRef cls, Expression receiverExpr, Statement statement,
                                          List<Expression> argNodes, Language2 language, CallModeRule rule) {
        PointerType eventTypeRef = null;
        PointerType retCls = new PointerType(statement, receiverExpr.copyExpr());
        String dynamicRootTypeName = language.getCallPropertyName();
        if (dynamicRootTypeName == null) {
            throw new IllegalStateException("Calls property transformer invoked on a non-dynamic language.");
        } else {
            // Map rules index the receiver with the result of a synthetic call stored in a
            // "~t~eventType" temporary, so the call property is read from the selected entry
            // rather than from the receiver itself.
            boolean fieldForAtt = rule.isCallsMap();
            Expression callBase;
            if (fieldForAtt) {
                FunctionCall base = new FunctionCall(statement);
                base.setExplicit(false);
                base.setName("~~~wildcard~map~key~~~");
                base.setResolvedOverload(new IntTypeSymbol(base.getRawName(), statement.getSymbolScope()));
                VarNode call2 = DataflowUtils.hookExpression(statement, base, "~t~eventType", tempCounter.getAndIncrement(), false);
                IndexedAccess access = new IndexedAccess(retCls, retCls, call2);
                eventTypeRef = new PointerType(statement, access.duplicate());
                callBase = eventTypeRef;
            } else {
                callBase = retCls;
            }

            // The call property is looked up on the lambda's base type and accessed on callBase,
            // which is the receiver or the indexed entry.
            FieldMeta field1 = FieldAccessExpr.lookupFieldMetadata(cls.getTypeMeta(), dynamicRootTypeName);
            BlockExpression eventTypeAtt = new BlockExpression(statement, callBase.copyExpr(), field1);
            FunCallExpr result = new FunCallExpr(statement);
            // result receives the property access through rejectNode and has no arguments until
            // setArguments below.
            result.rejectNode((ResolvedType) eventTypeAtt);
            // The receiver is prepended only when the language passes it explicitly, ahead of the
            // rule's arguments.
            if (language.passesReceiverFirst() || language.passesSelfFirst()) {
                argNodes.add(0, receiverExpr.copyExpr());
            }

            // A null literal held in a "~t~calls" temporary fills the list when it would otherwise
            // be empty.
            if (language.requiresNonEmptyArgs() && argNodes.isEmpty()) {
                argNodes.add(0, DataflowUtils.hookExpression(statement, LiteralExpression.ofNull((LocationInfo) statement), "~t~calls", tempCounter.getAndIncrement(), false));
            }

            if (language.passesCallTarget()) {
                String calls = language.getCallTargetPropertyName();
                if (calls == null) {
                    throw new IllegalStateException("Calls property transformer invoked on a non-dynamic language.");
                } else {
                    BlockExpression targetAccess;
                    if (!fieldForAtt) {
                        FieldMeta targetField = FieldAccessExpr.lookupFieldMetadata(cls.getTypeMeta(), calls);
                        // For plain rules the target property is read from the receiver; for map
                        // rules it is read from the indexed entry, with the field metadata taken
                        // from the "~JS_Global" type instead of the lambda's type.
                        targetAccess = new BlockExpression(statement, retCls, targetField);
                    } else {
                        FieldMeta globalField = FieldAccessExpr.lookupFieldMetadataByType("~JS_Global", language, calls);
                        targetAccess = new BlockExpression(statement, eventTypeRef, globalField);
                    }

                    // callTargetFirst puts the target at position 0; otherwise it goes to position
                    // 1, after the first existing argument.
                    argNodes.add(language.callTargetFirst() ? 0 : 1, targetAccess);
                }
            }

            result.setArguments(argNodes.toArray(new Expression[argNodes.size()]));
            return result;
        }
    }

    /**
     * True for terminal statements, wrapper nodes and label nodes, for which attachCall puts the
     * generated call before the statement instead of after it.
     */
    private boolean isLambdaNode(ProgramNode node) {
        return !(node instanceof TerminalStatement) && !(node instanceof WrapperNode) && !(node instanceof LabelNode) ? false : true;
    }

    /**
     * Places the generated call relative to the statement, as decided by the rule's mode. Every
     * node it inserts or moves carries the rule ids plus this rule's id and the generated flag, so
     * the same rule does not fire on it again.
     */
    private void attachCall(Expression lambdaExpr, Statement statement, FunctionCall funCall, CallModeRule rule, PersistentSet<String> ruleIds) {
        // Returns mode replaces the value of the call that receives the lambda. That call must be
        // the lambda's direct parent; with no parent nothing is inserted, and any other parent is
        // only logged.
        if (rule.isCallsReturns()) {
            ProgramNode parentNode = lambdaExpr.getParent();
            if (parentNode != null) {
                if (parentNode instanceof FunctionCall) {
                    FunctionCall exprNode = (FunctionCall) CompareUtils.cast(parentNode);
                    ProgramNode creationRuleIds = exprNode.getParent();
                    Block statementBlock = statement.getEnclosingBody();
                    if (creationRuleIds instanceof Assignment) {
                        // target = tmp; where tmp is set by "if (tmp) tmp = original call; else tmp = generated call"
                        Assignment assignment = (Assignment) CompareUtils.cast(creationRuleIds);
                        // A fresh temporary is declared in front of the statement, and the if/else
                        // built next is inserted after that declaration, still in front of the
                        // statement.
                        VariableDeclaration tempVar = new VariableDeclaration(statement, "~t~calls" + tempCounter.getAndIncrement(), new CompositeNode(statement, TypeRef.ANY));
                        int idx = statementBlock.indexOfChild(statement);
                        statementBlock.insertChild(new Binding2(tempVar), idx++);
                        // Condition is the temporary itself; the then branch stores the original
                        // call in it and the else branch stores the generated call.
                        TripleNode ifThenElse = new TripleNode(statement);
                        ifThenElse.setFirst(new VarNode(tempVar));
                        Block thenBlock = new Block(statement);
                        Assignment thenAssignment = new Assignment(statement, new VarNode(tempVar), exprNode);
                        thenAssignment.setSerializableAttribute(callsPropRules, ruleIds.append(rule.getId()));
                        thenAssignment.setSerializableAttribute(callsGenerateRules, Boolean.TRUE);
                        thenBlock.addChild(thenAssignment);
                        ifThenElse.setSecond(thenBlock);
                        Block elseBlock = new Block(statement);
                        elseBlock.addChild(new Assignment(statement, new VarNode(tempVar), funCall));
                        ifThenElse.setThird(elseBlock);
                        statementBlock.insertChild(ifThenElse, idx++);
                        // The statement itself must be the block's child assignment; it is
                        // replaced by one that assigns the temporary to the original target.
                        statementBlock.replaceChild(assignment, new Assignment(assignment, assignment.getTarget(), new VarNode(tempVar)));
                    } else {
                        // Otherwise the generated call takes the original call's place, and the
                        // original call is re-inserted as its own statement directly after the
                        // statement, so it still runs, but only for effect.
                        assert creationRuleIds instanceof SingleChildBlock;
                        creationRuleIds.replaceChild(parentNode, funCall);
                        SingleChildBlock wrapper = new SingleChildBlock(statement, exprNode);
                        wrapper.setSerializableAttribute(callsPropRules, ruleIds.append(rule.getId()));
                        wrapper.setSerializableAttribute(callsGenerateRules, Boolean.TRUE);
                        statementBlock.insertChild(wrapper, statementBlock.indexOfChild(statement) + 1);
                    }
                } else {
                    ProjectLogger.fine("Lambda表达式的父节点是${0} 无法处理", new Object[]{parentNode});
                }
            }
        } else if (rule.isCalls() || rule.isCallsMap() || rule.isCallsMethod()) {
            // For calls, map and method rules the generated call becomes a new statement after the
            // matched statement, or before it for the node kinds isLambdaNode accepts; any other
            // mode inserts nothing.
            SingleChildBlock exprNode1 = new SingleChildBlock(statement, funCall);
            Block statementBlock1 = statement.getEnclosingBody();
            int idx = statementBlock1.indexOfChild(statement) + 1;
            if (this.isLambdaNode(statement)) {
                idx = statementBlock1.indexOfChild(statement);
            }

            exprNode1.setSerializableAttribute(callsPropRules, ruleIds.append(rule.getId()));
            exprNode1.setSerializableAttribute(callsGenerateRules, Boolean.TRUE);
            statementBlock1.insertChild(exprNode1, idx);
        }
    }

    /**
     * Finds the callable type from the parameter that receives the node. It climbs parents until a
     * FunctionCall is found, leaving node as that call's direct child. Every resolved overload
     * must declare, at that argument's position, a DelegatingType whose element is a ClassType,
     * and all must agree on that class; otherwise, or when there are no overloads, the result is
     * null.
     */
    @Nullable
    private TypeMeta findFunctionalType(ProgramNode node) {
        FunctionCall call = null;
        while (call == null && node != null) {
            ProgramNode parent = node.getParent();
            if (parent instanceof FunctionCall) {
                call = (FunctionCall) CompareUtils.cast(parent);
                continue;
            }
            node = parent;
        }

        // A node that is not an expression, or that is not found among the call's arguments, gives
        // null.
        if (call != null && node instanceof Expression) {
            int argIndex = call.indexOfArgument((Expression) node);
            if (argIndex < 0) {
                return null;
            }

            TypeMeta result = null;
            for (FunctionDescriptor resolvedType : call.resolveOverloads()) {
                TypeRef[] parTypes = resolvedType.getParamTypes();
                if (parTypes.length <= argIndex) {
                    return null;
                }

                TypeRef paramType = parTypes[argIndex];
                if (!(paramType instanceof DelegatingType)) {
                    return null;
                }

                TypeRef element = paramType.getElementType();
                if (!(element instanceof ClassType)) {
                    return null;
                }

                TypeMeta elementType = ((ClassType) element).getDefinition();
                // The first overload sets the expected class; a later overload naming a different
                // class makes the type ambiguous and gives null.
                if (result == null) {
                    result = elementType;
                    continue;
                }
                if (!result.equals(elementType)) {
                    return null;
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Finds the single method a callable type is invoked through, searching the type and,
     * recursively, every supertype except the root object type. Candidates are compared by
     * identity, so one method reached through several ancestors counts once; two different
     * candidates anywhere throw IllegalStateException. Returns null when nothing qualifies.
     */
    @Nullable
    private FunctionDescriptor findFunctionalMethod(@NotNull TypeMeta type) {
        Language2 language = type.getLanguage();
        TypeMeta root = language.getRootObjectType();
        FunctionDescriptor functionDescriptor = null;
        // On .NET only delegates, lambda types and interfaces are scanned directly. Supertypes
        // from getSuperTypeSet are searched in every case, except the root object type.
        if (!language.isDotNet() || type.isDelegate() || type.isLambdaType() || type.isInterface()) {
            for (FunctionDescriptor desc : type.getAllMethods()) {
                // C++ accepts any instance method, Java and Kotlin abstract ones, .NET the one
                // named Invoke, and interfaces abstract ones. Constructors, static methods and
                // methods the root object type declares too (a comparator's equals) never qualify.
                if (!desc.isConstructor() && !desc.isStaticOrTopLevel() && (language.isCpp() || language.isJava() && desc.isAbstract() || language.isKotlin() && desc.isAbstract() || language.isDotNet() && desc.getName().equals("Invoke") || type.isInterface() && desc.isAbstract())
                        && (root == null || root.getMethodsNamed(desc.getName()).stream().noneMatch(desc::matchesSignature))) {
                    if (functionDescriptor != null && functionDescriptor != desc) {
                        throw new IllegalStateException("Multiple candidate functional interface methods.");
                    }
                    functionDescriptor = desc;
                }
            }
        }

        // Supertypes are searched even when the type's own methods were skipped, as for .NET
        // classes that are neither delegates, lambda types nor interfaces.
        for (TypeMeta ancestor : type.getSuperTypeSet()) {
            if (!CompareUtils.equal((Object) language.getRootObjectType(), (Object) ancestor)) {
                FunctionDescriptor desc1 = this.findFunctionalMethod(ancestor);
                if (desc1 == null) {
                    continue;
                }

                if (functionDescriptor != null && functionDescriptor != desc1) {
                    throw new IllegalStateException("Multiple candidate functional interface methods.");
                }

                functionDescriptor = desc1;
            }
        }

        return functionDescriptor;
    }

    private static Pair<Expression, TypeRef> wrapAccessPath(Expression node, ElementPath path) {
        // Recursion ends when withoutLast reaches the ElementPath.EMPTY instance, compared by
        // identity. Each step wraps the result for the shorter path, so path .a["k"] gives
        // (node.a)["k"].
        if (path == ElementPath.EMPTY) {
            return Pair.of(node.copyExpr(), node.getResolvedType());
        } else {
            // Every level uses the original node's parent, so each step's type is computed in the
            // context where the matched node sits.
            ProgramNode parent = node.getParent();
            Pair parentResult = wrapAccessPath(node, path.withoutLast());
            if (parentResult == null) {
                return null;
            } else {
                Expression expr = (Expression) parentResult.getLeft();
                TypeRef type = (TypeRef) parentResult.getRight();
                PathElement last = path.last();
                // A wildcard step wraps the value in a PointerType; its type is the
                // DelegatingType's target, or unchanged for any other type.
                if (last == ElementPath.WILDCARD) {
                    return Pair.of(new PointerType(expr, expr.copyExpr()),
                            type instanceof DelegatingType ? ((DelegatingType) type).getTarget() : type);
                } else if (last instanceof PropertyElement) {
                    String access = ((PropertyElement) last).getName();
                    // Field metadata is looked up on the type reached so far, and the access is
                    // built on a copy of the expression.
                    FieldMeta result = FieldAccessExpr.lookupFieldMetadata(type.getTypeMeta(), access);
                    BlockExpression access1 = new BlockExpression(expr, expr.copyExpr(), result);
                    return wrapWithParent(access1, parent);
                } else if (last instanceof NameElement) {
                    ConstValue key = ((NameElement) last).getValue();
                    // Only string keys can be written back as a literal; any other key is logged,
                    // and the whole path fails with null.
                    if (key instanceof StringConst) {
                        String indexedAccess = ((StringConst) key).getValue();
                        IndexedAccess access1 = new IndexedAccess(expr, expr.copyExpr(), LiteralExpression.ofString(expr, indexedAccess));
                        return wrapWithParent(access1, parent);
                    } else {
                        ProjectLogger.fine("map key不是常量\\: ${0}", new Object[]{key});
                        return null;
                    }
                } else if (last instanceof IndexElement) {
                    // An index step becomes an array access with an int literal, so an index path
                    // of 2 gives expr[2].
                    int index = ((IndexElement) last).getValue().intValue();
                    ArrayTypeNode access1 = new ArrayTypeNode(expr, expr.copyExpr(),
                            LiteralExpression.ofInt(expr, index));
                    return wrapWithParent(access1, parent);
                } else {
                    assert false : "Unhandled case in 'wrapAccessPath'";

                    return null;
                }
            }
        }
    }

    /**
     * Returns the expression unattached, with no parent, so callers can still place it anywhere in
     * the tree.
     */
    private static Pair<Expression, TypeRef> wrapWithParent(Expression expr, ProgramNode parent) {
        // Temporarily attach the node so that its type can be computed in context
        expr.attachToParent(parent);
        TypeRef type = expr.computeType(true);
        expr.attachToParent(null);
        return Pair.of(expr, type);
    }
}
