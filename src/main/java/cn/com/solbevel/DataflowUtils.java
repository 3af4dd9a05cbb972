/*
 * Rewrites and extends program trees for dataflow work: it negates conditions, hoists expressions
 * into temporaries, splices statement lists into blocks, builds synthetic declarations, calls and
 * placeholder functions, and writes per-function statistics and mangled signatures. The
 * hookExpression and insertStatements helpers share one placement rule: a statement's position
 * comes from indexOfChild on its enclosing body, and new nodes are inserted at that index or one
 * past it. Builders such as createTempStatements and createLocalAssignment return lists that start
 * with a declaration, and getLocalRef relies on that by reading element zero as a Binding2. Type
 * and function lookups go through NameTable's primary context.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DataflowUtils {
    /**
     * Negates a condition node. Unary nodes go to negateComparison. Any other node is wrapped in a
     * NOT over a copy only when internalOnly is true, and is returned as is otherwise. The wrapper
     * takes the original's parent but is not added to it, so the caller must still splice it into
     * the tree.
     */
    public static ResolvedType negate(ResolvedType toNegate, boolean internalOnly) {
        if(toNegate instanceof UnaryNode) {
            return negateComparison((UnaryNode)toNegate, internalOnly);
        }
        
        
        if(internalOnly) {
            ResolvedType uNode = new UnaryExpression(toNegate.getLocation(), Operator.NOT);
            uNode.addChild((ProgramNode)toNegate.copy());
            uNode.setParent(toNegate.getParent());
            
            return uNode;
        }
        
        return toNegate;
    }
    
    private static ResolvedType negateComparison(UnaryNode expr, boolean internalOnly) {
        // A NOT is removed by negating its operand with internalOnly flipped. When internalOnly
        // was false and that call hands back the operand unchanged, the NOT node itself is
        // returned and the tree is left untouched; otherwise the negated operand replaces the NOT.
        if(expr.getSymbol() == Operator.NOT) {
            ResolvedType newExpr = negate(expr.getOperand(), !internalOnly);
            return !internalOnly && newExpr == expr.getOperand() ? expr : newExpr;
        }
        if(!internalOnly) {
            return expr;
        }
        
        UnaryNode expr2 = expr;
        Operator notRelop = null;
        // Each relational operator maps to its complement, so a < b becomes a >= b and a == b
        // becomes a != b. Any other operator leaves notRelop null, and the original node is
        // returned unchanged.
        switch (expr.getSymbol()) {
            case EQUAL:
            notRelop = Operator.NOT_EQUAL;
            break;
            case NOT_EQUAL:
            notRelop = Operator.EQUAL;
            break;
            case LESS_THAN:
            notRelop = Operator.GREATER_THAN_EQUAL;
            break;
            case GREATER_THAN:
            notRelop = Operator.LESS_THAN_EQUAL;
            break;
            case LESS_THAN_EQUAL:
            notRelop = Operator.GREATER_THAN;
            break;
            case GREATER_THAN_EQUAL:
            notRelop = Operator.LESS_THAN;
            break;
        }
        if(notRelop != null) {
            // Replace the comparison with its complementary operator on copies of both operands
            expr2 = new OperatorExpression(expr.getLocation(), notRelop);
            // Children 0 and 1 are taken as the two operands. Copies are used so the new node
            // shares no subtrees with the original.
            expr2.addChild((ProgramNode)expr.getChildAt(0).copy());
            expr2.addChild((ProgramNode)expr.getChildAt(1).copy());
            expr2.setParent(expr.getParent());
        }
        
        return expr2;
    }
    
    /**
     * Defaults: the assignment goes in front of stmt, a fresh reference is returned, block
     * appending is off and the temporary is ANYTYPE.
     */
    public static VarNode hookExpression(Statement stmt, ResolvedType expression, String prefix, int exprId) {
        return hookExpression(stmt, expression, prefix, exprId, false, true, false);
    }
    
    public static VarNode hookExpression(Statement stmt, ResolvedType expression, String prefix, int exprId, TypeRef paramType) {
        return hookExpression(stmt, expression, prefix, exprId, false, true, false, paramType);
    }
    
    public static VarNode hookExpression(Statement stmt, ResolvedType expression, String prefix, int exprId, boolean before) {
        return hookExpression(stmt, expression, prefix, exprId, before, true, false);
    }
    
    public static VarNode hookExpression(Statement stmt, ResolvedType expression, String prefix, int exprId, boolean before, boolean returnNewRef, boolean checkForAddOp) {
        return hookExpression(stmt, expression, prefix, exprId, before, returnNewRef, checkForAddOp, null);
        
    }
    
    /**
     * Hoists expression into a new temporary named prefix followed by exprId (prefix "t" with id 3
     * gives "t3"), declares it at position 0 of stmt.getRoot().getReturnType(), and emits temp =
     * expression. The expression must not already have a parent, which the assertion checks.
     * Without paramType the temporary is ANYTYPE.
     */
    public static VarNode hookExpression(Statement stmt, ResolvedType expression, String prefix, int exprId, boolean before, boolean returnNewRef, boolean checkForAddOp, TypeRef paramType) {
        assert expression.getParent() == null : "Expression is already hooked up in NST. Missing clone() call?";
        
        VariableDeclaration tempVar = new VariableDeclaration(expression, prefix + exprId, paramType == null ? new CompositeNode(expression, "ANYTYPE", stmt.getSymbolScope()) : new CompositeNode(expression, paramType));
        stmt.getRoot().getReturnType().insertChild(new Binding2(tempVar), 0);
        VarNode varNode = new VarNode(tempVar);
        Assignment tempAssign = new Assignment(expression, varNode, expression);
        
        // With checkForAddOp set and stmt itself a block, the assignment is appended to that
        // block, and the reference used inside the assignment is returned whatever returnNewRef
        // says.
        if(stmt instanceof Block && checkForAddOp) {
            ((Block) stmt).addChild(tempAssign);
        } else {
            Block bb = stmt.getEnclosingBody();
            int psst = bb.indexOfChild(stmt);
            // Without before, the assignment takes stmt's index and pushes stmt down, so it runs
            // first; with before set, the index is bumped and the assignment lands just after
            // stmt.
            if(before) {
                psst++;
            }
            
            bb.insertChild(tempAssign, psst);
            // A separate VarNode is returned so the caller can place it in the tree without
            // reusing the node that is already the assignment's target.
            if(returnNewRef) {
                VarNode newRef = new VarNode(tempVar);
                return newRef;
            }
        }
        
        return varNode;
    }
    
    public static void insertStatementsAt(List<Statement> stmts, Block blk, int i) {
        // Out-of-range indexes are clamped to 0..childCount, so a too-large index appends and a
        // negative one prepends.
        if(i > blk.getChildCount()) {
            i = blk.getChildCount();
        }
        if(i < 0) {
            i = 0;
        }
        
        // Inserting from the last statement back at one fixed index keeps the list's order: [A, B]
        // at index 2 inserts B at 2, then A at 2, giving A, B. An empty list changes nothing.
        for(int s = stmts.size() - 1; s >= 0; s--) {
            blk.insertChild(stmts.get(s), i);
        }
    }
    
    public static void insertStatementsBefore(List<Statement> stmts, Statement stmt) {
        Block bb = stmt.getEnclosingBody();
        int i = bb.indexOfChild(stmt);
        // A statement that is not found among its enclosing body's children is ignored silently.
        if(i < 0) {
            return;
        }
        insertStatementsAt(stmts, bb, i);
    }
    
    public static void insertStatementsAfter(List<Statement> stmts, Statement stmt) {
        assert !(stmt instanceof CallNode) : "Do not add statements after a return statement.";
        // With assertions disabled, a CallNode is skipped without inserting anything.
        if(stmt instanceof CallNode) {
            return;
        }
        
        Block bb = stmt.getEnclosingBody();
        int i = bb.indexOfChild(stmt);
        if(i < 0) {
            return;
        }
        // One past the statement's index places the list right after it.
        i++;
        
        insertStatementsAt(stmts, bb, i);
    }
    
    /**
     * Builds a call to symbol over fresh locals: the declaration of an ANYTYPE temporary, its
     * assignment from a NestedNode over a local of the owner's type, one
     * declaration-plus-assignment pair per parameter, and the call itself. Arguments are the
     * temporary followed by each parameter local. With two parameters the list holds 2 + 4 + 1 = 7
     * statements and the call gets 3 arguments.
     */
    public static List<Statement> createTempStatements(SourceLocation scope, String shortName, int id, FunctionDescriptor symbol) {
        List<Statement> ret = new ArrayList();
        Language2 lang = symbol.getLanguage();
        String varName = "~t~" + shortName + "~" + id;
        VariableDeclaration tempVar = new VariableDeclaration(scope, varName, createAnyTypeLocal(lang, scope));
        Binding2 decl = new Binding2(scope, tempVar);
        FluentList args = (new FluentArrayList()).prepend(new VarNode(tempVar, scope));
        List<Statement> nestedDecls = new LinkedList();
        TypeRef[] paramTypes = symbol.getParamTypes();
        int count = paramTypes.length;
        
        for(int index = 0; index < count; index++) {
            TypeRef pt = paramTypes[index];
            // Every parameter local is named varName too; they are distinct VariableDeclaration objects.
            nestedDecls.addAll(createLocalAssignment(lang, scope, pt.getTypeMeta().getRawName(), varName));
        }
        
        Iterator iterator = nestedDecls.iterator();
        
        Statement nestedDecl;
        while(iterator.hasNext()) {
            nestedDecl = (Statement)iterator.next();
            // Only the declarations feed arguments; the paired assignments are skipped, so each
            // parameter adds exactly one argument.
            if(nestedDecl instanceof Binding2) {
                args = args.append(new VarNode(((Binding2)nestedDecl).getContainer(), scope));
            }
        }
        
        NestedNode lhsExpr = new NestedNode(scope, createLocalFor(scope, symbol.getOwner()));
        Assignment assignStatement = new Assignment(scope, new VarNode(tempVar), lhsExpr);
        FunctionCall callSite = new FunctionCall(scope);
        callSite.setResolvedOverload(symbol);
        callSite.setArguments(args);
        SingleChildBlock call = new SingleChildBlock(scope, callSite);
        ret.add(decl);
        ret.add(assignStatement);
        ret.addAll(nestedDecls);
        ret.add(call);
        return ret;
    }
    
    /**
     * Returns the indexer calls found in decl, filtered by filterType, or an empty list when decl
     * or its function symbol is null and assertions are disabled.
     */
    public static Collection<FunctionCall> collectIndexerCalls(FunDecl decl, TypeMeta filterType) {
        assert decl != null : "Do not pass in null for func.";
        assert decl.resolveFunMeta() != null : "Cannot find symbol for func.";
        
        if(decl != null && decl.resolveFunMeta() != null) {
            IndexerCollector collector = new IndexerCollector(filterType);
            return (Collection)collector.visit(decl, (Void)null);
        } else {
            return new ArrayList<FunctionCall>();
        }
    }
    
    public static CompositeNode createLocalFor(SourceLocation scope, TypeMeta symbol) {
        return new CompositeNode(scope, symbol.getRawName(), symbol.getLanguage());
    }
    
    public static CompositeNode createAnyTypeLocal(Language2 lang, SourceLocation scope) {
        return new CompositeNode(scope, "ANYTYPE", lang);
    }
    
    public static CompositeNode createTypedLocal(Language2 lang, SourceLocation scope, String typeName) {
        // The type name goes through resolveCSharpType first, and the resolved raw name is what
        // the node carries.
        return new CompositeNode(scope, ExpressionNames.resolveCSharpType(typeName).getRawName(), lang);
    }
    
    /**
     * Returns exactly two statements, declaration then assignment, in that order; getLocalRef
     * reads element 0 as the declaration.
     */
    public static List<Statement> createLocalAssignment(Language2 lang, SourceLocation scope, String paramType, String varName) {
        VariableDeclaration tempVar = new VariableDeclaration(scope, varName, new CompositeNode(scope, "ANYTYPE", lang));
        Binding2 decl = new Binding2(scope, tempVar);
        // The null literal carries the typed local as its type cast, giving the ANYTYPE temporary a
        // static type.
        NullLiteral rhsExpr = LiteralExpression.ofNull(scope);
        rhsExpr.setTypeCast(createTypedLocal(lang, scope, paramType));
        Assignment assignStatement = new Assignment(scope, new VarNode(tempVar, scope), rhsExpr);
        List<Statement> stmts = new LinkedList();
        stmts.add(decl);
        stmts.add(assignStatement);
        return stmts;
    }
    
    /**
     * Expects stmts to start with a Binding2, as the lists from createLocalAssignment and
     * createTempStatements do; any other first element throws ClassCastException.
     */
    public static VarNode getLocalRef(List<Statement> stmts, SourceLocation scope) {
        return new VarNode(((Binding2)stmts.get(0)).getContainer(), scope);
    }
    
    public static VarNode getThisRef(SourceLocation scope, FunDecl decl) {
        assert !decl.resolveFunMeta().isStaticOrTopLevel() : "A static method does not have an implicit this parameter.";
        // The first nested declaration of a non-static function is taken as its implicit this.
        VariableDeclaration thisSymbol = decl.getNestedDecls().get(0);
        return new VarNode(thisSymbol, scope);
    }
    
    public static FieldAccessExpr wrapMethodCall(SourceLocation scope, String fieldName, FunDecl containerDecl) {
        containerDecl.getSymbolScope();
        FieldAccessExpr tempRef = null;
        
        PointerType thisRef;
        // Exceptions while building the this reference make the method return null. The assertion
        // in getThisRef raises an AssertionError, which is an Error and is not caught here.
        try {
            thisRef = new PointerType(scope, getThisRef(scope, containerDecl));
        } catch (Exception e) {
            thisRef = null;
        }
        
        if(thisRef != null) {
            // The field is looked up on the type the this reference computes to, and the result
            // pairs that reference with the field metadata.
            FieldMeta fieldWrapper = FieldAccessExpr.lookupFieldMetadata(thisRef.computeType(true).getTypeMeta(), fieldName);
            tempRef = new BlockExpression(scope, thisRef, fieldWrapper);
        }
        
        return tempRef;
    }
    
    /**
     * Joins with a dot, so raw name "Foo" and name "bar" give "Foo.bar".
     */
    public static String qualifyName(TypeMeta symbol, String name) {
        return symbol.getRawName() + "." + name;
    }
    
    public static SingleChildBlock createStatementBlock(SourceLocation scope, FunctionDescriptor symbol, Expression... exprs) {
        SingleChildBlock valueCall = new SingleChildBlock(scope, new FunctionCall(scope));
        valueCall.getChild().setResolvedOverload(symbol);
        valueCall.getChild().setArguments(exprs);
        return valueCall;
    }
    
    /**
     * Makes a new node that refers to the same declaration at a new location, leaving localRef
     * itself untouched.
     */
    public static VarNode copyLocalRef(SourceLocation scope, VarNode localRef) {
        VariableDeclaration thisSymbol = localRef.getVarDecl();
        return new VarNode(thisSymbol, scope);
    }
    
    /**
     * Counts the function body with a CountingVisitor, stores the statement count as ref count and
     * the return count as max depth on metrics, then writes one tab-separated line: metrics text,
     * statements, returns, calls, in-edge, out-edge, annotation and metadata counts. Functions
     * with no declaration are skipped and produce no line.
     */
    public static void writeMethodStats(FunctionDescriptor metrics, PrintWriter writer) {
        FunDecl decl = metrics.getDeclaration();
        if(decl != null) {
            CountingVisitor visitor = new CountingVisitor();
            decl.accept(visitor, (Void)null);
            metrics.setRefCount(visitor.statementCount);
            metrics.setMaxDepth(visitor.returnCount);
            
            // Locking on the writer keeps lines from concurrent callers that also lock it from
            // interleaving.
            synchronized(writer) {
                writer.append(metrics.toString()).append("\t").append(String.valueOf(visitor.statementCount)).append("\t").append(String.valueOf(visitor.returnCount)).append("\t").append(String.valueOf(visitor.callCount)).append("\t").append(String.valueOf(metrics.getInEdges().size())).append("\t").append(String.valueOf(metrics.getOutEdges().size())).append("\t").append(String.valueOf(metrics.getAnnotations().size())).append("\t").append(String.valueOf(metrics.getMetadata().size())).append("\n");
            }
        }
    }
    
    private static TypeRef findTypeByName(String target) {
        DataType dtype = null;
        // A dot-free name is first tried as a built-in DataType such as "int"; dotted names, and
        // names no DataType matches, go through toTypeName and are looked up as Java types.
        if(TextUtils.split(target, '.').size() <= 1) {
            dtype = DataType.fromName(target.trim());
            if(dtype != null) {
                return TypeRef.of(dtype);
            }
        }
        
        target = toTypeName(target);
        return TypeRef.of(NameTable.getPrimaryContext().lookupType(target, Language2.JAVA));
    }
    
    /**
     * Scans every type and compares target with the platform-neutral path of the type's source
     * file; the first type in iteration order with an equal path wins, and null means no match.
     */
    public static TypeMeta findAssemblyByName(String target) {
        Iterator iterator = NameTable.getPrimaryContext().getAllTypes().iterator();
        
        while(iterator.hasNext()) {
            TypeMeta symbol = (TypeMeta)iterator.next();
            if(symbol != null && symbol.getLocation().getFile().getPlatformNeutralString().equals(target)) {
                return symbol;
            }
        }
        
        return null;
    }
    
    // Segments after the last lower-case (package) segment are joined with '$' as nested class names.
    private static String toTypeName(String target) {
        String typeName = target;
        List gunk = TextUtils.split(target, '.');
        
        try {
            int i = gunk.size();
            
            // Scanning back from the last segment, the first lower-case one ends the package. For
            // "java.util.Map.Entry" it stops at "util", so lowerCased holds "Map$Entry" and
            // upperCased "java.util", giving "java.util.Map$Entry". With no lower-case segment, as
            // in "Map.Entry", the name is returned unchanged.
            do {
                if(i <= 0) {
                    return typeName;
                }
                
                --i;
            } while(!Character.isLowerCase(((String)gunk.get(i)).charAt(0)));
            
            String lowerCased = TextUtils.join(gunk.subList(i + 1, gunk.size()), "$");
            String upperCased = TextUtils.join(gunk.subList(0, i + 1), ".");
            typeName = upperCased + "." + lowerCased;
        } catch (Exception e) {
            ProjectLogger.severe("caught Exception " + e.toString() + " during body of NSTUtil.mkTypeForVisibilityFld( " + target + ")");
        }
        
        return typeName;
    }
    
    /**
     * Returns the placeholder function named "::FAKE::" plus the container's raw name, a dot and
     * metricsName, creating and registering it on first request. Lookup and add happen under
     * NameTable.funLock, so callers holding that lock cannot register the same name twice; later
     * calls get the first match whatever returnType and paramTypes they pass.
     */
    public static FunctionDescriptor createFakeMethod(TypeMeta container, String metricsName, TypeRef returnType, TypeRef[] paramTypes) {
        String shortName = "::FAKE::" + container.getRawName() + "." + metricsName;
        synchronized(NameTable.funLock) {
            FluentList rv = NameTable.getPrimaryContext().lookupFuns(container.getLanguage(), shortName);
            if(rv != null && !rv.isEmpty()) {
                return (FunctionDescriptor)rv.get(0);
            } else {
                FunctionDescriptor funMeta = new FunctionDescriptor(container, shortName, metricsName, returnType, null, paramTypes, ModifierSet.EMPTY, false, null, null);
                return NameTable.getPrimaryContext().addFun(funMeta);
            }
        }
    }
    
    /**
     * Encodes a signature as text: the base type with dots turned into '~' plus "~~", the field
     * name plus '~', "S~" when static, then for each non-null parameter one '?' per array level, a
     * type code and '^'. Null parameters add nothing. For base "a.B", static method m with params
     * int[][] and a type named "java.lang.String", the result is
     * "a~B~~m~S~??I^Ljava~lang~String^".
     */
    public static String mangleSignature(String baseType, String fieldName, TypeRef[] params, ModifierSet flags) {
        StringBuffer methodType = new StringBuffer();
        if(baseType != null) {
            methodType.append(baseType.replace('.', '~'));
            methodType.append("~~");
        }
        
        methodType.append(fieldName).append('~');
        if(flags.hasAll(Modifier.STATIC)) {
            methodType.append("S~");
        }
        
        for(int i = 0; i < params.length; ++i) {
            TypeRef paramKey = params[i];
            if(paramKey != null) {
                for(int j = 0; j < paramKey.getArrayDepth(); ++j) {
                    methodType.append('?');
                }
                
                DataType dataType = paramKey.getDataType();
                // Primitives get single letters as in JVM descriptors (long is 'J', boolean 'Z');
                // the other data types get three-character codes starting with 'Q'.
                if(dataType != null) {
                    switch(dataType) {
                    case INT:
                        methodType.append('I');
                        break;
                    case SHORT:
                        methodType.append('S');
                        break;
                    case LONG:
                        methodType.append('J');
                        break;
                    case BYTE:
                        methodType.append('B');
                        break;
                    case CHAR:
                        methodType.append('C');
                        break;
                    case BOOLEAN:
                        methodType.append('Z');
                        break;
                    case DOUBLE:
                        methodType.append('D');
                        break;
                    case FLOAT:
                        methodType.append('F');
                        break;
                    case VARCHAR:
                        methodType.append("QVA");
                        break;
                    case VARCHAR2:
                        methodType.append("QV2");
                        break;
                    case NUMBER:
                        methodType.append("QNU");
                        break;
                    case NATURAL:
                        methodType.append("QNA");
                        break;
                    case REAL:
                        methodType.append("QRE");
                        break;
                    case DATE:
                        methodType.append("QDA");
                        break;
                    case BINARY_INTEGER:
                        methodType.append("QBI");
                        break;
                    case RAW:
                        methodType.append("QRA");
                        break;
                    case LONG_RAW:
                        methodType.append("QLR");
                        break;
                    case DECIMAL:
                        methodType.append("QDE");
                        break;
                    case BLOB:
                        methodType.append("QBL");
                        break;
                    case CLOB:
                        methodType.append("QCL");
                        break;
                    case NCLOB:
                        methodType.append("QNC");
                        break;
                    case BFILE:
                        methodType.append("QBF");
                        break;
                    case LONG_CHAR:
                        methodType.append("QLC");
                        break;
                    case NCHAR:
                        methodType.append("QNH");
                        break;
                    case NVARCHAR2:
                        methodType.append("QNV");
                        break;
                    case TIMESTAMP:
                        methodType.append("QTS");
                        break;
                    case INTERVAL_YEAR:
                        methodType.append("QIY");
                        break;
                    case INTERVAL_DAY:
                        methodType.append("QID");
                        break;
                    case ROWID:
                        methodType.append("QRO");
                        break;
                    case UROWID:
                        methodType.append("QUR");
                        break;
                    case CURSOR:
                        methodType.append("QCU");
                        break;
                    default:
                        assert false;
                    }
                } else {
                    TypeMeta typeKey = paramKey.getTypeMeta();
                    if(typeKey != null) {
                        // Nested types are reduced to their outermost type, so an inner type and
                        // its outer type encode the same. A parameter with neither a data type nor
                        // a type meta still gets its '^'.
                        while(typeKey.getOuterOrNull() != null) {
                            typeKey = typeKey.getOuterOrNull();
                        }
                        
                        methodType.append('L').append(typeKey.getRawName().replace('.', '~'));
                    }
                }
                
                methodType.append('^');
            }
        }
        
        return methodType.toString();
    }
}
