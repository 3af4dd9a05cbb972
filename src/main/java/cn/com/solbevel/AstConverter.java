/*
 * Turns the bean tree cached for one SourceFileSet into a CompilationUnit node tree. convert()
 * takes the CompilationUnitBean from CacheRegistry and sets the language from its ordinal.
 * convertUnit then hands each top-level declaration to convertDecl, which routes it to the
 * variable, function or class converters; function bodies descend through convertBlock,
 * convertStatement and convertExpr, which call each other recursively. Several fields are shared
 * across these calls: currentBlock receives the temporaries made by spillToTemp, and labels, gotos
 * and the temp counter are reset at each function start. Annotation code is gathered into
 * synthetic functions that are appended to the unit after all declarations.
 */
package cn.com.solbevel;

import cn.com.solbevel.java.bean.AssociativeIndexBean;
import cn.com.solbevel.java.bean.CompilationUnitBean;
import cn.com.solbevel.java.bean.IndexBean;
import cn.com.solbevel.java.bean.ModifiableBean;
import cn.com.solbevel.java.bean.NodeBean;
import cn.com.solbevel.java.bean.SourceInfoBean;
import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.decl.ClassDeclBean;
import cn.com.solbevel.java.bean.decl.DeclBean;
import cn.com.solbevel.java.bean.decl.FieldDeclBean;
import cn.com.solbevel.java.bean.decl.FunDeclBean;
import cn.com.solbevel.java.bean.decl.SourceNoneBean;
import cn.com.solbevel.java.bean.decl.VarDeclBean;
import cn.com.solbevel.java.bean.expression.AllocationBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.expression.FunCallBean;
import cn.com.solbevel.java.bean.expression.FunIdentifierBean;
import cn.com.solbevel.java.bean.expression.OpExpBean;
import cn.com.solbevel.java.bean.literal.BooleanLiteralBean;
import cn.com.solbevel.java.bean.literal.CharLiteralBean;
import cn.com.solbevel.java.bean.literal.DoubleLiteralBean;
import cn.com.solbevel.java.bean.literal.FloatLiteralBean;
import cn.com.solbevel.java.bean.literal.IntLiteralBean;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;
import cn.com.solbevel.java.bean.literal.LongLiteralBean;
import cn.com.solbevel.java.bean.literal.NullLiteralBean;
import cn.com.solbevel.java.bean.literal.StringLiteralBean;
import cn.com.solbevel.java.bean.location.ArrayAccessBean;
import cn.com.solbevel.java.bean.location.DereferenceBean;
import cn.com.solbevel.java.bean.location.FieldAccessBean;
import cn.com.solbevel.java.bean.location.LocationBean;
import cn.com.solbevel.java.bean.location.VarAccessBean;
import cn.com.solbevel.java.bean.statement.AssignmentStmtBean;
import cn.com.solbevel.java.bean.statement.BlockBean;
import cn.com.solbevel.java.bean.statement.CallStmtBean;
import cn.com.solbevel.java.bean.statement.DeclStatementBean;
import cn.com.solbevel.java.bean.statement.GotoBean;
import cn.com.solbevel.java.bean.statement.IfElseBean;
import cn.com.solbevel.java.bean.statement.NoOpStmtBean;
import cn.com.solbevel.java.bean.statement.ReturnStmtBean;
import cn.com.solbevel.java.bean.statement.StatementBean;
import cn.com.solbevel.java.bean.statement.ThrowStmtBean;
import cn.com.solbevel.java.bean.statement.WhileStmtBean;
import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.SourceFile;
import cn.com.solbevel.util.SourceFileSet;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Each instance converts the one SourceFileSet given to its constructor. Its instance fields carry
 * state between the recursive converters during that conversion, while the static fields are
 * shared by every instance.
 */
public class AstConverter {
    /**
     * Source set whose cached bean tree is read; it is also passed to the CompilationUnit being
     * built.
     */
    private SourceFileSet input;
    /**
     * Stays null until convertUnit returns; convert hands back whatever it holds at that point.
     */
    private CompilationUnit result;
    /**
     * Set in convert from the bean's language ordinal; convertDecl switches it to CSHARP on a
     * SourceNoneBean, and that changes every later getLanguage() call.
     */
    private Language2 language;
    /**
     * Body block of the latest synthetic annotation function; addAnnotations replaces it when it
     * is null or holds more than 1000 children.
     */
    private Block annotationBlock;
    /**
     * Synthetic functions that hold annotation code; convertUnit adds them to the unit after the
     * regular declarations.
     */
    private List<FunDecl> extraFunctions;
    /**
     * Suffix for "~tp~" temporary names; convertFunction resets it to 0, so names are unique
     * within one function only.
     */
    private int tempCounter;
    /**
     * Persistent map from label name to the statement carrying it; plus() yields a new map, and
     * convertFunction attaches the final map through putSymbols.
     */
    private PersistentHashMap<String, Statement> labelScope;
    /**
     * Goto nodes grouped by their target label name; cleared at the start of every function.
     */
    private Map<String, List<Statement>> pendingGotos;
    /**
     * Block currently being filled; spillToTemp appends its declaration and assignment here, and
     * convertBlock and convertAnnotation save it and restore it.
     */
    private Block currentBlock;
    /**
     * Root file of the input; its path is the fallback file for every SourceLocation.
     */
    private SourceFile fileSource;
    /**
     * Static and concurrent, so every converter instance on any thread sees the same map;
     * dependenciesOf reads it.
     */
    private static final Map<FilePath, List<FilePath>> fileDependencies = new ConcurrentHashMap<>();
    /**
     * Synchronized set; iterating it still needs its own lock, which getUsedFiles takes.
     */
    private static final Set<FilePath> activeFiles = Collections.synchronizedSet(new HashSet<FilePath>());
    /**
     * Files left out of the result of getUsedFiles.
     */
    private static final Set<FilePath> excludedFiles = Collections.synchronizedSet(new HashSet<FilePath>());
    /**
     * Once a SourceNoneBean sets this, sourceOf returns noPosition for every later node and
     * convertClass may skip fields already known for the type.
     */
    private boolean sawNoneDecl = false;
    /**
     * Shared location object used when a node has no source info or after a SourceNoneBean.
     */
    private static final LocationInfo noPosition = new UnknownLocation();
    /**
     * Most recent location built by sourceOf.
     */
    private SourceLocation lastPosition = null;
    /**
     * Static counter shared by all instances; read and replaced through getCounter and setCounter.
     */
    private static AtomicLong counter = new AtomicLong();

    /**
     * Only stores the input and its root file. language stays null until convert runs, so the
     * private converters, which all read getLanguage(), depend on convert being called first.
     */
    public AstConverter(SourceFileSet sfs) {
        input = sfs;
        result = null;
        language = null;
        fileSource = input.getRoot();
        annotationBlock = null;
        extraFunctions = new ArrayList<>();
        tempCounter = 0;
        pendingGotos = new HashMap<>();
        currentBlock = null;
    }

    /**
     * Reads the cached bean and then removes its cache entry. If anything throws, the exception is
     * dropped and result keeps its earlier value, which is null on a first call.
     */
    public CompilationUnit convert() {
        try {
            CompilationUnitBean cu = CacheRegistry.getCachedAst(input);
            CacheRegistry.removeAst(input);
            // The bean stores the language as an ordinal; for example, 0 selects the first
            // Language2 constant.
            this.language = Language2.values()[cu.getLanguage()];
            result = convertUnit(cu);
        } catch (Exception e) {
        }
        return result;
    }
    //将cu转换为CompilationUnit
    private CompilationUnit convertUnit(CompilationUnitBean cu) {
        // The unit's own location is 0,0,0,0 in the root file, and it is built with the language
        // chosen in convert.
        CompilationUnit unit = new CompilationUnit(new SourceLocation(0, 0, 0, 0, fileSource.getFilePath()), getLanguage(), input);
        List<Declaration> definitions = new ArrayList<>();
        // convertDecl gives null for a SourceNoneBean, for an unrecognised kind and for a global
        // function that is already known, so those produce no member.
        for (DeclBean db : cu.getDecls()) {
            Declaration decl = convertDecl(db, true);
            if (decl != null) definitions.add(decl);
        }
        unit.setRawMembers(definitions);
        // Synthetic annotation functions are added only after every declaration has been
        // converted, because addAnnotations keeps filling them while the loop runs.
        for (FunDecl fun : extraFunctions) {
            unit.addChild(fun);
        }
        // Applies the bean's language again, so a switch of the field to CSHARP during the loop
        // does not reach the unit's language.
        unit.setLanguage(Language2.values()[cu.getLanguage()]);
        return unit;
    }

    /**
     * Returns null for a path that was never recorded.
     */
    public static List<FilePath> dependenciesOf(FilePath name) {
        return fileDependencies.get(name);
    }

    /**
     * Builds a fresh set of active files minus excluded ones while holding the active set's lock;
     * for example, active {A, B} with excluded {B} gives {A}.
     */
    public static synchronized Set<FilePath> getUsedFiles() {
        Set<FilePath> result = new HashSet<>();
        synchronized (activeFiles) {
            for (FilePath fp : activeFiles) {
                if (excludedFiles.contains(fp)) {
                    continue;
                }
                result.add(fp);
            }
        }
        return result;
    }
     /*bean转换为Declaration返回*/
    private Declaration convertDecl(DeclBean bean, boolean global) {
        Declaration decl = null;
        if (bean instanceof VarDeclBean) {
            decl = convertVarDecl((VarDeclBean) bean);
        }
        else if (bean instanceof FunDeclBean) {
            // Top-level functions are converted with functionAPI set to true, and class methods
            // with false.
            decl = convertFunction((FunDeclBean) bean, global, true);
        }
        else if (bean instanceof ClassDeclBean) {
            decl = convertClass((ClassDeclBean) bean, global);
        }
        else if (bean instanceof SourceNoneBean) {
            // Has no node of its own, but from here on positions are dropped in sourceOf and later
            // nodes use CSHARP.
            sawNoneDecl = true;
            language = Language2.CSHARP;
        }
        else {
            reportError("无法识别的声明类型");
        }
        return decl;
    }

    /**
     * Builds the class node with its modifiers, names, supertypes, annotations, fields and
     * methods. For a global class it first checks whether the type is already registered, and that
     * result decides which fields are kept.
     */
    private ClassDecl convertClass(ClassDeclBean bean, boolean global) {
        boolean typeKnown = false;
        String cls = bean.getName();
        ClassDecl classDecl = new ClassDecl(sourceOf(bean), getLanguage());
        classDecl.setModifiers(convertModifiers(bean));
        if (StringUtils.isNotBlank(cls)) {
            classDecl.setFullName(cls);
        }
        TypeMeta th = null;
        // The lookup runs under SymbolRegistry.typeLock and only for global classes, so th stays
        // null for nested ones.
        synchronized (SymbolRegistry.typeLock) {
            if (global && NameTable.getPrimaryContext().hasType(cls,
                    getLanguage())) {
                typeKnown = true;
                th = NameTable.getPrimaryContext().lookupType(cls, getLanguage());
            }
        }

        // A null extends list leaves the supertypes unset, while an empty one sets an empty list.
        List<TypeBean> supers = bean.getExtendsList();
        if (supers != null) {
            List<CompositeNode> superTypes = new ArrayList<>();
            for (TypeBean tb : supers) {
                superTypes.add(convertType(tb));
            }
            classDecl.setSuperTypes(superTypes);
        }
        // Package prefix, simple name and source file come from three separate bean getters, and
        // the qualified name is explicitly cleared.
        classDecl.setPackagePrefix(bean.getNamespaceName());
        classDecl.setSimpleName(bean.getNamespaceLocalName());
        classDecl.setSourceFile(bean.getTrueSimpleName());
        classDecl.setQualifiedName((String) null);
        addAnnotations(bean, classDecl);
        // Each field is converted before the filter runs, so its annotations are still converted
        // even when the field is not added.
        for (FieldDeclBean fdb : bean.getFieldDecls()) {
            FieldDecl field = convertField(fdb);
            // fields already known for this type are skipped when no source is available
            if ((!this.sawNoneDecl || !typeKnown || !(th
                    .findField(field.getClassName()) != null))) {
                classDecl.addChild(field);
            }
        }
        //functions
        for (FunDeclBean fdb : bean.getFunDecls()) {
            FunDecl fun = convertFunction(fdb, global, false);
            if (fun == null) {
                continue;
            }
            classDecl.addChild(fun);
        }
        return classDecl;
    }

    //convertField
    private FieldDecl convertField(FieldDeclBean bean) {
        FieldDecl field = new FieldDecl(sourceOf(bean));
        CompositeNode type = convertType(bean.getType());
        String name = bean.getName();
        field.setNameNode(type);
        if (StringUtils.isNotBlank(name)) {
            field.setName(name);
        }
        field.setModifiers(convertModifiers(bean));
        LiteralExpBean constant = bean.getConstantValue();
        // Only fields with a constant value get a literal; the others keep no initial value.
        if (constant != null) {
            LiteralExpression literal = convertLiteral(constant);
            field.setJsDoc(literal);
        }

        addAnnotations(bean, field);
        return field;
    }

    //convertFunction bean-> node
    private FunDecl convertFunction(FunDeclBean bean, boolean global, boolean functionAPI) {
        boolean newFun = true;
        labelScope = PMap.empty();
        pendingGotos.clear();
        tempCounter = 0;
        FunDecl fun = new FunDecl(sourceOf(bean), language);
        fun.setModifierSet(convertModifiers(bean));
        // The return type becomes the first child, followed by one child per parameter and then
        // the body.
        fun.addChild(convertType(bean.getReturnType()));
        fun.setKey(bean.getUniqueName());
        List<VarDeclBean> parms = bean.getParms();
        if (parms != null) {
            for (VarDeclBean p : parms) {
                fun.addChild(convertVarDecl(p));
            }
        }
        fun.setVarArgs(bean.isVarArg());
        String name = bean.getName();
        if (StringUtils.isNotBlank(name)) {
            fun.setSimpleName(name);
        }
        String namespac = bean.getNamespac();
        if (StringUtils.isNotBlank(namespac)) {
            fun.setPackage(namespac);
        }
        // The raw override list is stored unchanged as the modifier list when it is not empty.
        List overriden = bean.getOverrides();
        if (overriden != null && !overriden.isEmpty()) {
            fun.setModifierList(overriden);
        }
        Set<TypeBean> exceptions = bean.getExceptions();
        if (exceptions != null) {
            List<CompositeNode> args = Lists.newArrayList();
            // Each exception type gets the function as its parent before being stored.
            for (TypeBean tp : exceptions) {
                CompositeNode type = convertType(tp);
                type.setParent(fun);
                args.add(type);
            }
            //exceptions
            fun.setArgs(args);
        }
        addAnnotations(bean, fun);
        BlockBean body = bean.getBody();
        if (body != null) {
            // require = true makes the body end in a TerminalStatement even when the source has
            // none.
            Block block = convertBlock(body, true, true);
            // The lookup runs under SymbolRegistry.funLock and only for global functions; a single
            // matching location is enough to mark the function as already known.
            synchronized (SymbolRegistry.funLock) {
                if (global) {
                    FluentList<FunctionDescriptor> functions = NameTable
                            .getPrimaryContext().lookupFuns(getLanguage(),
                                    fun.getKey());
                    if (functions != null) {
                        for (FunctionDescriptor fd : functions) {
                            if (block.getLocation() != null
                                    && fd.getSecondaryMeta() != null
                                    && block.getLocation().isSameLocation(fd
                                            .getSecondaryMeta())) {
                                newFun = false;
                                break;
                            }
                        }
                    }
                }
            }
            if (block != null) fun.addChild(block);
        }
        // Labels gathered from the whole body, nested blocks included, are attached only to
        // functions that are kept.
        if (newFun && (fun != null)) {
            fun.putSymbols(labelScope.asMap());
        }
        return newFun ? fun : null;
    }

    /**
     * Gives each label of the bean to the converted statement and records it in labelScope, so the
     * function can later map label names to statements. A bean without labels is left unchanged.
     */
    private void addLabels(StatementBean s, Statement k) {
        List<String> l = s.getLabels();
        if (l == null) {
            return;
        }
        for (String lab : l) {
            k.setLabel(lab);
            labelScope = labelScope.plus(lab, k);
        }
    }

    //convertBlock block:bean,require ,clean
    private Block convertBlock(BlockBean block, boolean require, boolean clean) {
        Statement last = null;
        Block entryBlock = currentBlock;
        currentBlock = new Block(sourceOf(block));
        Block result = currentBlock;
        // Always null here, so every statement is converted with a null allDepends.
        String allDepends = null;
        // Labels on the block itself attach to the block node.
        addLabels(block, result);
        try {
            for (StatementBean stmt : block.getStatements()) {
                Statement statement = last = convertStatement(stmt, allDepends);
                result.addChild(statement);
            }
        } finally {
            // An empty block (last is null) also gets a terminal. Its column and indent copy the
            // block's column, its length is the block's end line, and it is labelled
            // "~tool_generated~".
            if (require && (!(last instanceof TerminalStatement))) {
                TerminalStatement terminal = new TerminalStatement(sourceOf(block));
                terminal.setColumn(result.getColumn());
                terminal.setIndent(result.getColumn());
                terminal.setLength(result.getEndLine());
                terminal.setLabel("~tool_generated~");
                result.addChild(terminal);
            }
            currentBlock = entryBlock;
        }

        return result;
    }

    /**
     * Routes a statement on its bean class and then attaches the bean's labels. Throw statements
     * arrive here as ReturnStmtBean and are told apart inside convertReturn.
     */
    private Statement convertStatement(StatementBean bean,
                                       String allDepends) {
        Statement st = null;
        if (bean instanceof AssignmentStmtBean) {
            st = convertAssign((AssignmentStmtBean) bean);
        }
        else if (bean instanceof BlockBean) {
            // A nested block is converted without a forced terminal.
            st = convertBlock((BlockBean) bean, false, false);
        }
        else if (bean instanceof CallStmtBean) {
            st = convertCallStmt((CallStmtBean) bean);
        }
        else if (bean instanceof IfElseBean) {
            st = convertIf((IfElseBean) bean);
        }
        else if (bean instanceof WhileStmtBean) {
            st = convertWhile((WhileStmtBean) bean);
        }
        else if (bean instanceof DeclStatementBean) {
            st = convertDeclStatement((DeclStatementBean) bean);
        }
        else if (bean instanceof GotoBean) {
            st = convertGoto((GotoBean) bean);
        }
        else if (bean instanceof NoOpStmtBean) {
            st = convertNoOp((NoOpStmtBean) bean);
        }
        else if (bean instanceof ReturnStmtBean) {
            st = convertReturn((ReturnStmtBean) bean);
        }
        else {
            reportError("无法识别的语句类型");
        }
        addLabels(bean, st);
        return st;
    }

    //convertReturn
    private TerminalStatement convertReturn(ReturnStmtBean bean) {
        boolean throwStatement = false;
        if (bean instanceof ThrowStmtBean) {
            throwStatement = true;
        }
        ExpressionBean eb = bean.getExpr();
        TerminalStatement stmt = null;
        ResolvedType expr = null;
        if (eb != null) {
            expr = convertExpr(eb);
            // A return value that is neither an Expression nor a LiteralExpression is evaluated into a temp
            // first. No value gives a bare TerminalStatement.
            if (!(expr instanceof Expression) && !(expr instanceof LiteralExpression)) {
                if (expr != null) {
                    expr = spillToTemp(expr);
                }
            }
        }
        if (expr == null) {
            stmt = new TerminalStatement(sourceOf(bean));
        }
        else {
            CastNode valueStmt = throwStatement
                    ? new WrapperNode(sourceOf(bean))
                    : new CastNode(sourceOf(bean));
            valueStmt.setInner(expr);
            stmt = valueStmt;
        }
        return stmt;
    }

    /**
     * An empty statement becomes an EmptyList node at the bean's position.
     */
    private EmptyList convertNoOp(NoOpStmtBean bean) {
        EmptyList noOp = new EmptyList(sourceOf(bean));
        return noOp;
    }

    /**
     * Creates the goto node and records it under its target label; the list for a label is created
     * on its first goto.
     */
    private LabelNode convertGoto(GotoBean bean) {
        LabelNode gotoStmt = new LabelNode(sourceOf(bean));
        String name = bean.getTargetLabel();
        gotoStmt.setLabelName(name);
        List<Statement> gotos = pendingGotos.get(name);
        if (gotos == null) {
            gotos = new ArrayList<>();
            pendingGotos.put(name, gotos);
        }
        gotos.add(gotoStmt);
        return gotoStmt;
    }

    /**
     * Wraps the converted variable declaration in a Binding2 statement.
     */
    private Binding2 convertDeclStatement(DeclStatementBean bean) {
        VariableDeclaration decl = convertVarDecl(bean.getDecl());
        Binding2 stmt = new Binding2(sourceOf(bean), decl);
        return stmt;
    }

    /**
     * A missing predicate becomes the literal 1. Because unwrapRef spills a call condition, its
     * temp assignment is placed in the enclosing block ahead of the loop node.
     */
    private Link convertWhile(WhileStmtBean bean) {
        Link loop = new Link(sourceOf(bean));
        ResolvedType cond = convertExpr(bean.getPredicate());
        if (cond == null) {
            cond = LiteralExpression.ofInt(sourceOf(bean), 1);
        }
        loop.setExpr(unwrapRef(cond));
        loop.setTailNode(convertBlock(bean.getBody(), false, true));
        return loop;
    }

    //ifelse
    private PairNode convertIf(IfElseBean bean) {
        PairNode ifStmt = new PairNode(sourceOf(bean));
        ifStmt.setFlag(bean.isNative());
        ResolvedType cond = convertExpr(bean.getPredicate());
        // A missing predicate is replaced by the literal 1, so the if body is still kept.
        if (cond == null) {
            reportError("错误的ifElse语句");
            cond = LiteralExpression.ofInt(sourceOf(bean), 1);
        }
        Block body = convertBlock(bean.getIfBody(), false, true);
        BlockBean elsePart = bean.getElseBody();
        if (elsePart != null) {
            Block elseBlock = convertBlock(elsePart, false, true);
            TripleNode tn = new TripleNode(sourceOf(bean));
            tn.setThird(elseBlock);
            tn.setFlag(bean.isNative());
            // The TripleNode replaces the PairNode before the shared parts are set, so the
            // condition and body end up on whichever node is returned.
            ifStmt = tn;
        }
        ifStmt.setFirst(unwrapRef(cond));
        ifStmt.setSecond(body);
        return ifStmt;
    }

    /**
     * Wraps the converted call in a SingleChildBlock; the conversion result is cast to
     * FunctionCall.
     */
    private SingleChildBlock convertCallStmt(CallStmtBean bean) {
        SingleChildBlock stmt = new SingleChildBlock(sourceOf(bean));
        stmt.setCall((FunctionCall) convertFunCall(bean.getCall()));
        return stmt;
    }

    /**
     * The left side is converted before the right, so temporaries spilled from the left side come
     * first in the current block.
     */
    private Assignment convertAssign(AssignmentStmtBean bean) {
        ExpressionBean lhs = bean.getLhs();
        ExpressionBean rhs = bean.getRhs();
        ResolvedType left = convertExpr(lhs);
        if (!(left instanceof Expression)) {
        }
        ResolvedType right = convertExpr(rhs);
        // When assertions are off, a missing right side is replaced by the literal 1.
        if (right == null) {
            assert false;
            right = LiteralExpression.ofInt(sourceOf(bean), 1);
        }
        Assignment assign = new Assignment(sourceOf(bean), (Expression) left, right);
        return assign;
    }

    /**
     * Routes an expression on its bean class. A null bean matches no instanceof test and gives
     * null, which the while and if converters turn into the literal 1.
     */
    private ResolvedType convertExpr(ExpressionBean expr) {
        ResolvedType node = null;
        if (expr instanceof AllocationBean) {
            node = convertAllocation((AllocationBean) expr);
        }
        else if (expr instanceof FunCallBean) {
            node = convertFunCall((FunCallBean) expr);
        }
        else if (expr instanceof FunIdentifierBean) {
            node = convertFunIdentifier((FunIdentifierBean) expr);
        }
        else if (expr instanceof LiteralExpBean) {
            node = convertLiteral((LiteralExpBean) expr);
        }
        else if (expr instanceof OpExpBean) {
            node = convertOp((OpExpBean) expr);
        }
        else if (expr instanceof LocationBean) {
            node = convertLocation((LocationBean) expr);
        }
        else {
            reportError("无法识别的expression类型");
        }
        return node;
    }


    /**
     * Handles the four location kinds; any other kind gives null.
     */
    private Expression convertLocation(LocationBean location) {
        Expression expr = null;
        if (location instanceof ArrayAccessBean) {
            expr = (Expression) convertArrayAccess((ArrayAccessBean) location);
        }
        else if (location instanceof DereferenceBean) {
            expr = (Expression) convertDereference((DereferenceBean) location);
        }
        else if (location instanceof FieldAccessBean) {
            expr = convertFieldAccess((FieldAccessBean) location);
        }
        else if (location instanceof VarAccessBean) {
            expr = convertVarAccess((VarAccessBean) location);
        }
        else {
            reportError("无法识别的location类型");
        }
        return expr;
    }

    /**
     * A variable reference carries only its name and an optional type cast; it is not linked to a
     * declaration here.
     */
    private VarNode convertVarAccess(VarAccessBean bean) {
        VarNode var = new VarNode(sourceOf(bean));
        var.setVarName(bean.getName());
        applyTypeCast(bean, var);
        return var;
    }

    /**
     * The field type comes from the bean. The owner expression is optional and stays null when the
     * bean has no instance.
     */
    private FieldAccessExpr convertFieldAccess(FieldAccessBean bean) {
        CompositeNode type = convertType(bean.getType());
        ResolvedType obj = null;
        ExpressionBean into = bean.getInstance();
        if (into != null) {
            obj = convertExpr(into);
            obj = unwrapRef(obj);
            // In languages that dereference the field owner, the owner is forced to an Expression
            // and wrapped in a PointerType.
            if (getLanguage().derefsFieldOwner()) {
                obj = toPointerExpr(obj);
                PointerType deref = new PointerType(obj.getLocation());
                deref.setPointedType((Expression) obj);
                obj = deref;
            }
        }
        FieldAccessExpr access = FieldAccessExpr.create(sourceOf(bean), (Expression) obj, type, bean.getName());
        applyTypeCast(bean, access);
        return access;
    }

    /**
     * Builds a PointerType over the converted base. When the base is an address-of node (&x), it
     * returns x detached from that node instead, so *&x yields x.
     */
    private ResolvedType convertDereference(DereferenceBean bean) {
        ResolvedType node = null;
        PointerType deref = new PointerType(sourceOf(bean));
        node = convertExpr(bean.getBase());
        PointerType op = deref;
        ResolvedType base = node;
        if (!(op instanceof PointerType) || !(base instanceof UnaryNode) ||
                (((UnaryNode) base).getSymbol() != Operator.REF)) {
            if (op instanceof PointerType) {
                // A base that is not an Expression is spilled to a temporary before it becomes the
                // child.
                base = toPointerExpr(base);
            }
            node = deref;
            ((ProgramNode) node).addChild((ProgramNode) base);
        }
        else {
            // *&x collapses to x
            node = (ResolvedType) base.getChild(0);
            // Detaching x from the & node lets it be reused as a standalone result.
            node.attachToParent(null);
        }
        finishExpr(node);
        return node;
    }

    /**
     * opcode is an Operator ordinal, and a null right operand selects the unary branch. Unary +
     * and - become binary with a literal 0 on the left, so -y becomes 0 - y, and unary EXPONENT
     * becomes a PointerType dereference. Among binary operators, CONCATENATE maps to ADD, IN and
     * LIKE to EQUAL, and BETWEEN to NOT_EQUAL. Both branches apply the type cast to the result.
     */
    private ResolvedType convertOp(OpExpBean in) {
        int opcode = in.getOperatorIndex();
        ExpressionBean bl = in.getLhs();
        ExpressionBean br = in.getRhs();
        ResolvedType result = null;
        Operator oldOp = Operator.values()[opcode];
        if (br == null) {
            ResolvedType oe;
            switch (oldOp) {
                case ADD:
                    oe = new OperatorExpression(sourceOf(in), Operator.ADD);
                    // The zero operand has no source position.
                    oe.addChild((ProgramNode) LiteralExpression.ofInt(null, 0));
                    break;
                case SUBTRACT:
                    oe = new OperatorExpression(sourceOf(in), Operator.SUBTRACT);
                    oe.addChild((ProgramNode) LiteralExpression.ofInt(null, 0));
                    break;
                case EXPONENT:
                    oe = new PointerType(sourceOf(in));
                    break;
                case BWCOMPLEMENT:
                    oe = new UnaryExpression(sourceOf(in), Operator.BWCOMPLEMENT);
                    break;
                case REF:
                    oe = new UnaryExpression(sourceOf(in), Operator.REF);
                    break;
                case ARRAYLEN:
                    oe = new UnaryExpression(sourceOf(in), Operator.ARRAYLEN);
                    break;
                case NOT:
                    oe = new UnaryExpression(sourceOf(in), Operator.NOT);
                    break;
                case COALESCE:
                    oe = new OperatorExpression(sourceOf(in), Operator.COALESCE);
                    break;
                case AS:
                    oe = new OperatorExpression(sourceOf(in), Operator.AS);
                    break;
                default:
                    reportError("无法识别的运算符");
                    return null;
            }
            // The operand is converted only after the operator node exists; for unknown operators
            // it is never converted.
            ResolvedType operand = convertExpr(bl);
            if (oe instanceof PointerType && operand instanceof UnaryNode
                    && ((UnaryNode) operand).getSymbol() == Operator.REF) {
                // *&x collapses to x
                result = (ResolvedType) operand.getChild(0);
                result.attachToParent(null);
            }
            else if (oldOp != null && oldOp == Operator.SUBTRACT
                    && operand instanceof LiteralExpression
                    && ((LiteralExpression) operand).toNumber() != null) {
                // a negated numeric literal is folded into the literal
                ((LiteralExpression) operand).negate();
                result = operand;
            }
            else {
                // A call operand is spilled to a temporary; a null operand leaves the node with
                // only its literal 0, or with no child.
                ResolvedType res = unwrapRef(operand);
                if (oe instanceof PointerType) {
                    res = toPointerExpr(res);
                }
                if (res != null) {
                    oe.addChild((ProgramNode) res);
                }
                result = oe;
            }
            finishExpr(result);
        }
        else {
            OperatorExpression oe;
            switch (oldOp) {
                case ADD:
                case CONCATENATE:
                    oe = new OperatorExpression(sourceOf(in), Operator.ADD);
                    break;
                case SUBTRACT:
                    oe = new OperatorExpression(sourceOf(in), Operator.SUBTRACT);
                    break;
                case MULTIPLY:
                    oe = new OperatorExpression(sourceOf(in), Operator.MULTIPLY);
                    break;
                case DIVIDE:
                    oe = new OperatorExpression(sourceOf(in), Operator.DIVIDE);
                    break;
                case MOD:
                    oe = new OperatorExpression(sourceOf(in), Operator.MOD);
                    break;
                case AND:
                    oe = new OperatorExpression(sourceOf(in), Operator.AND);
                    break;
                case OR:
                    oe = new OperatorExpression(sourceOf(in), Operator.OR);
                    break;
                case XOR:
                    oe = new OperatorExpression(sourceOf(in), Operator.XOR);
                    break;
                case LSHIFT:
                    oe = new OperatorExpression(sourceOf(in), Operator.LSHIFT);
                    break;
                case RSHIFT:
                    oe = new OperatorExpression(sourceOf(in), Operator.RSHIFT);
                    break;
                case BWRSHIFT:
                    oe = new OperatorExpression(sourceOf(in), Operator.BWRSHIFT);
                    break;
                case EQUAL:
                case IN:
                case LIKE:
                    oe = new OperatorExpression(sourceOf(in), Operator.EQUAL);
                    break;
                case NOT_EQUAL:
                case BETWEEN:
                    oe = new OperatorExpression(sourceOf(in), Operator.NOT_EQUAL);
                    break;
                case LESS_THAN:
                    oe = new OperatorExpression(sourceOf(in), Operator.LESS_THAN);
                    break;
                case GREATER_THAN:
                    oe = new OperatorExpression(sourceOf(in), Operator.GREATER_THAN);
                    break;
                case LESS_THAN_EQUAL:
                    oe = new OperatorExpression(sourceOf(in), Operator.LESS_THAN_EQUAL);
                    break;
                case GREATER_THAN_EQUAL:
                    oe = new OperatorExpression(sourceOf(in), Operator.GREATER_THAN_EQUAL);
                    break;
                case IS:
                    oe = new OperatorExpression(sourceOf(in), Operator.IS);
                    break;
                case COALESCE:
                    oe = new OperatorExpression(sourceOf(in), Operator.COALESCE);
                    break;
                case AS:
                    oe = new OperatorExpression(sourceOf(in), Operator.AS);
                    break;
                default:
                    reportError("无法识别的运算符");
                    return null;
            }
            // Left is converted before right, and both go through unwrapRef, so call operands are
            // spilled in that order.
            oe.addChild(
                    (ProgramNode) unwrapRef(convertExpr(bl)));
            oe.addChild(
                    (ProgramNode) unwrapRef(convertExpr(br)));
            result = oe;
        }
        applyTypeCast(in, result);
        return result;
    }

    // &a[0] without a position takes the position of the array access
    private void finishExpr(ResolvedType expr) {
        if (expr == null) {
            return;
        }
        if (expr.getEndLine() > 0) {
            return;
        }
        if (expr instanceof UnaryNode && ((UnaryNode) expr).getSymbol() == Operator.REF) {
            ResolvedType base = (ResolvedType) expr.getChild(0);
            if (base instanceof ArrayTypeNode) {
                if (((ArrayTypeNode) base).getRight() instanceof LiteralExpression) {
                    Number l = ((LiteralExpression) ((ArrayTypeNode) base).getRight()).toNumber();
                    if (l != null && l.intValue() == 0) {
                        expr.setLength(base.getEndLine());
                    }
                }
            }
        }
    }

    /**
     * Walks down through unary nodes whose symbol is null. If the innermost node is a
     * FunctionCall, that call, not the outer wrapper, is spilled and the temp variable returned;
     * otherwise the original node comes back unchanged.
     */
    private ResolvedType unwrapRef(ResolvedType expr) {
        ResolvedType ref = expr;
        while(expr instanceof UnaryNode && ((UnaryNode) expr).getSymbol() == null) {
            expr = (ResolvedType) expr.getChild(0);
        }
        if (expr instanceof FunctionCall) {
            return spillToTemp(expr);
        }
        return ref;
    }


    //Boolean byte short int long 都转换为 LiteralExpression
    private LiteralExpression convertLiteral(LiteralExpBean bean) {
        LiteralExpression literal = null;
        if (bean instanceof StringLiteralBean) {
            StringLiteralBean sl = (StringLiteralBean) bean;
            literal = LiteralExpression.ofString(sourceOf(bean), sl.getValue());
        }
        else if (bean instanceof BooleanLiteralBean) {
            BooleanLiteralBean bl = (BooleanLiteralBean) bean;
            literal = LiteralExpression.ofBoolean(sourceOf(bean), bl.isValue());
        }
        else if (bean instanceof CharLiteralBean) {
            CharLiteralBean cl = (CharLiteralBean) bean;
            literal = LiteralExpression.ofChar(sourceOf(bean), cl.getValue());
        }
        else if (bean instanceof IntLiteralBean) {
            IntLiteralBean il = (IntLiteralBean) bean;
            literal = LiteralExpression.ofInt(sourceOf(bean), il.getValue());
        }
        else if (bean instanceof LongLiteralBean) {
            LongLiteralBean ll = (LongLiteralBean) bean;
            literal = LiteralExpression.ofLong(sourceOf(bean), ll.getValue());
        }
        else if (bean instanceof FloatLiteralBean) {
            FloatLiteralBean fl = (FloatLiteralBean) bean;
            literal = LiteralExpression.ofFloat(sourceOf(bean), fl.getValue());
        }
        else if (bean instanceof DoubleLiteralBean) {
            DoubleLiteralBean dl = (DoubleLiteralBean) bean;
            literal = LiteralExpression.ofDouble(sourceOf(bean), dl.getValue());
        }
        else if (bean instanceof NullLiteralBean) {
            literal = LiteralExpression.ofNull(sourceOf(bean));
        }
        else {
            reportError("无法识别的常量类型");
        }
        applyTypeCast(bean, literal);
        return literal;
    }

    /**
     * With assertions enabled, reaching this throws AssertionError; otherwise it returns a
     * FunRefExpr named from the bean.
     */
    private FunRefExpr convertFunIdentifier(FunIdentifierBean expr) {
        assert false; // never generated
        FunRefExpr ref = new FunRefExpr(sourceOf(expr));
        ref.setName(expr.getName());
        return ref;
    }

    /**
     * Without a pointer it builds a FunctionCall whose explicit flag is the opposite of
     * isNonvirtual. With a pointer, the pointer is converted first and given to a FunCallExpr.
     * Arguments are converted in order, and non-Expressions are spilled to temporaries. The result
     * then goes through resolveClassLiteral.
     */
    private ResolvedType convertFunCall(FunCallBean expr) {
        FunctionCall call = null;
        FunCallBean fc = expr;
        ExpressionBean funPointer = fc.getPointer();
        if (funPointer == null) {
            call = new FunctionCall(sourceOf(expr));
            call.setExplicit(!fc.isNonvirtual());
        }
        else {
            ResolvedType pExpr = convertExpr(funPointer);
            call = new FunCallExpr(sourceOf(expr));
            call.rejectNode(pExpr);
        }
        call.setName(fc.getUniqueName());
        List<Expression> margs = Lists.newArrayList();
        List<ExpressionBean> args = fc.getArglist();
        if (args != null) {
            List<String> argNames = fc.getArgNames();
            for (int i = 0; i < args.size(); i++) {
                Expression a = toPointerExpr(convertExpr(args.get(i)));
                // ResolvedType names are matched to arguments by position.
                if (argNames != null && i < argNames.size()) {
                    String name = argNames.get(i);
                    a.setSerializableAttribute(FunctionCall.namedArgumentOption, name);
                }
                // a is already an Expression here, so this second toPointerExpr returns it
                // unchanged.
                margs.add(toPointerExpr(a));
            }
            if (argNames != null) {
                // The name list is stored only when counts match, so three arguments with two
                // names leave the list unset and only log a message.
                if (argNames.size() == args.size()) {
                    call.setStringArgs(new FluentArrayList(argNames));
                }
                else {
                    ProjectLogger.fine("You need to specify names either"
                            + " for all arguments or none for call at: "
                            + call.getLocation());
                }
            }
        }
        call.setArguments(margs);
        applyTypeCast(fc, call);
        return resolveClassLiteral(call);
    }

    //转换自定义的class
    private ResolvedType resolveClassLiteral(FunctionCall cand) {
        ResolvedType res = cand;
        if (cand.getRawName() == null || !cand.getRawName().equals("~classliteral")) {
            return res;
        }
        // the class literal's type comes from the preceding assignment in the current block
        Assignment l = (Assignment) currentBlock.getStatement(currentBlock.getStatementCount() - 1);
        ResolvedType expr = l.getValue();
        CompositeNode type = expr.getTypeCast();
        // Without a type cast on that value, the call itself is returned.
        if (type != null) {
            res = LiteralExpression.ofClass((LocationInfo) cand, type);
        }
        return res;
    }

    /**
     * The element type goes through convertNamedType, not convertType, so function types and the
     * type's own pointer handling are bypassed and dimensions come only from applyDimensions. The
     * result is a NestedNode around the base type.
     */
    private NestedNode convertAllocation(AllocationBean expr) {
        TypeBean tp = expr.getType();
        CompositeNode baseType = convertNamedType(tp);
        applyDimensions(expr, tp, baseType);
        NestedNode array = new NestedNode(sourceOf(expr), baseType);
        applyTypeCast(expr, array);
        // In pointer-style array languages, a defined base type with positive flags gets one more
        // complement().
        if (getLanguage().arraysAsPointers()
                && baseType.getFlags() > 0) {
            if (baseType.isDefined()) {
                baseType.complement();
            }
        }
        return array;
    }

    // typeBean -> typeCast
    private void applyTypeCast(ExpressionBean in, ResolvedType expr) {
        TypeBean tp = in.getTypeCast();
        if (tp != null) {
            if (expr != null) {
                expr.setTypeCast(convertType(tp));
            }
        }
    }

    //basType对数组添加dimension,type 原始数据类型
    private void applyDimensions(AllocationBean expr, TypeBean type, CompositeNode baseType) {
        int pl = 0;
        Integer ps = type.getPointerDepth();
        if (ps != null) {
            pl = ps.intValue();
        }
        if (pl > 0) {
            reportError("数组类型是指针");
            return;
        }
        int al = 0;
        Integer as = type.getArrayDimensions();
        if (as != null) {
            al = as.intValue();
        }
        ResolvedType[] indexings = new ResolvedType[al];
        int[] literalIndices = new int[al];
        List<IndexBean> indices = expr.getDimensions();
        int len = al - indices.size();
        if (len < 0) {
            reportError("数组索引异常");
            return;
        }
        for (int i = 0; i < al; i++) {
            IndexBean index = null;
            ResolvedType indexAt = null;
            int indexLiteral = -1;
            if (i >= len) {
                index = indices.get(i - len);
                // A map-key index is reported, but its expression is still converted.
                if (index instanceof AssociativeIndexBean) {
                    reportError("数组索引是mapkey");
                }
                indexAt = convertExpr(index.getIndex());
                // Numeric literal indices are kept as ints for setArity; any other index is forced
                // to an Expression.
                if (indexAt instanceof LiteralExpression
                        && ((LiteralExpression) indexAt).toNumber() != null) {
                    indexLiteral = ((LiteralExpression) indexAt).toNumber().intValue();
                }
                else {
                    indexAt = toPointerExpr(indexAt);
                }
            }
            literalIndices[i] = indexLiteral;
            indexings[i] = indexAt;
        }
        // Dimension sizes are applied first to last: an unknown size calls toBoolean(), a known
        // one calls setArity(size), and pointer-style languages add a complement() per dimension.
        for (int i = 0; i < al; i++) {
            int index = literalIndices[i];
            if (index == -1) {
                baseType.toBoolean();
            }
            else {
                baseType.setArity(index);
            }
            if (getLanguage().arraysAsPointers()) {
                baseType.complement();
            }
        }
        // Index expressions are attached from the last dimension down to 0, and a missing index
        // sets null.
        for (int i = al - 1; i > -1; i--) {
            ResolvedType arrIndex = indexings[i];
            baseType.setElement(i, arrIndex);
        }
    }

    /**
     * Returns an Expression unchanged and spills anything else to a temporary variable.
     */
    private Expression toPointerExpr(ResolvedType n) {
        if (n instanceof Expression) {
            return (Expression) n;
        }
        return spillToTemp(n);
    }

    //不是Expression 传进来
    private VarNode spillToTemp(ResolvedType expr) {
        SourceLocation col = expr.getLocation();
        CompositeNode type = new CompositeNode(col, "ANYTYPE", getLanguage());
        String name = "~tp~" + (tempCounter++);
        VariableDeclaration vd = new VariableDeclaration(col, name, type);
        Binding2 declStmt = new Binding2(col, vd);
        currentBlock.addChild(declStmt);

        VarNode v = new VarNode(col);
        v.setVarDecl(vd);
        v.setVarName(vd.getName());

        Assignment assign = new Assignment(col, v, expr);
        currentBlock.addChild(assign);

        // A second VarNode for the same declaration is returned, so the assignment target and the
        // caller's reference are separate nodes.
        v = new VarNode(col);
        v.setVarDecl(vd);
        v.setVarName(vd.getName());
        return v;
    }

    //array convert
    private ResolvedType convertArrayAccess(ArrayAccessBean expr) {
        ArrayAccessBean aa = expr;
        ResolvedType base = convertExpr(aa.getBase());
        IndexBean offset = aa.getIndex();
        ResolvedType pos = convertExpr(offset.getIndex());
        pos = unwrapRef(pos);
        PointerType deref;
        if (offset instanceof AssociativeIndexBean) {
            if (pos != null && base != null) {
                if (getLanguage().derefsArrayBase()) {
                    deref = new PointerType(base.getLocation());
                    deref.setPointedType(toPointerExpr(base));
                    base = deref;
                }
                pos = new IndexedAccess(sourceOf(aa), toPointerExpr(base), pos);
            }
        }
        else {
            boolean fixed = false;
            // An index variable named "~ZERO" becomes the long literal 0, and the resulting access
            // node has its flag enabled.
            if (pos instanceof VarNode && ((VarNode) pos).getVarName().equals("~ZERO")) {
                fixed = true;
                pos = LiteralExpression.ofLong(pos.getLocation(), 0L);
            }
            if (pos != null && base != null) {
                // toAddressable turns &a[0] into a, so the new access indexes a directly.
                base = toAddressable(base);
                if (getLanguage().derefsArrayBase()) {
                    deref = new PointerType(base.getLocation());
                    deref.setPointedType(toPointerExpr(base));
                    base = deref;
                }
                ArrayTypeNode ast = new ArrayTypeNode(sourceOf(aa), toPointerExpr(base), pos);
                if (fixed) {
                    ast.enableFlag();
                }
                pos = ast;
            }
        }
        applyTypeCast(aa, pos);
        return pos;
    }

    // &a[0] is reduced to a, keeping the type cast of the reference
    private Expression toAddressable(ResolvedType base) {
        // For example, &a[0] with cast T gives a carrying cast T, while &a[1] stays the & node. An
        // Expression is returned as is, and anything else is spilled.
        if (base instanceof UnaryNode) {
            UnaryNode uo = (UnaryNode) base;
            if (uo.getSymbol() == Operator.REF) {
                CompositeNode type = base.getTypeCast();
                Expression ref = (Expression) uo.getChild(0);
                if (ref instanceof ArrayTypeNode && ((ArrayTypeNode) ref).getRight() instanceof LiteralExpression) {
                    Number l = ((LiteralExpression) ((ArrayTypeNode) ref).getRight()).toNumber();
                    if (l != null && l.intValue() == 0) {
                        Expression a = ((ArrayTypeNode) ref).getLeft();
                        if (type != null) a.setTypeCast(type);
                        return a;
                    }
                }
            }
        }
        if (base instanceof Expression) {
            return (Expression) base;
        }
        return toPointerExpr(base);
    }

    /**
     * Builds the declaration from type, name, modifiers and annotations; a non-blank namespace
     * local name becomes its alias.
     */
    private VariableDeclaration convertVarDecl(VarDeclBean bean) {
        CompositeNode tp = convertType(bean.getType());
        String name = bean.getName();
        VariableDeclaration v = new VariableDeclaration(sourceOf(bean), name, tp);
        v.setModifiers(convertModifiers(bean));
        String lname = bean.getNamespaceLocalName();
        if (StringUtils.isNotBlank(lname)) {
            v.setAlias(lname);
        }

        addAnnotations(bean, v);
        return v;
    }

    /**
     * Does nothing when the bean has no annotations. Otherwise it makes sure a synthetic holder
     * function exists, converts each annotation in order and attaches the results to target.
     */
    private void addAnnotations(DeclBean cur, ProgramNode target) {
        List<Pair<BlockBean, ExpressionBean>> annotations = cur.getAnnotations();
        if (annotations == null) {
            return;
        }
        List<ResolvedType> res = new ArrayList<>(2);
        // At more than 1000 children a new holder is started, and the old one remains in
        // extraFunctions.
        if (annotationBlock == null || annotationBlock.getChildCount() > 1000) {
            annotationBlock = new Block(sourceOf(cur));
            FunDecl fun = new FunDecl(sourceOf(cur), language);
            CompositeNode rt = new CompositeNode(sourceOf(cur));
            rt.assignValue(DataType.VOID);
            fun.addChild(rt);

            // The suffix is the holder's position in extraFunctions, so the first holder ends in
            // "~0" and the second in "~1". Each holder returns VOID and has annotationBlock as its
            // body.
            fun.setSimpleName("~sksy~annotations~function~" + extraFunctions.size());
            fun.addChild(annotationBlock);
            extraFunctions.add(fun);
        }
        for (Pair<BlockBean, ExpressionBean> r : annotations) {
            ResolvedType node = convertAnnotation(r.getLeft(), r.getRight());
            res.add(node);
        }
        appendAll(res, target);
    }

    private void appendAll(List<ResolvedType> nodes, ProgramNode dest) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        for (ResolvedType node : nodes) {
            dest.addAnnotation(node);
        }
    }

    /**
     * Converts the annotation's setup block and makes it currentBlock, so temporaries spilled by
     * the expression land there. The expression must convert to a FunctionCall; it is appended as
     * a call statement. The block is then added to the surrounding block when there is one,
     * otherwise to annotationBlock.
     */
    private ResolvedType convertAnnotation(BlockBean bean, ExpressionBean expr) {
        ResolvedType result = null;
        Block entry = currentBlock;
        try {
            // convertBlock restores currentBlock to entry on return, so it is reassigned to the
            // new block here.
            currentBlock = convertBlock(bean, false, true);
            result = convertExpr(expr);
            SingleChildBlock stmt = new SingleChildBlock(result);
            stmt.setCall((FunctionCall) result);
            currentBlock.addChild(stmt);
            if (entry != null) {
                entry.addChild(currentBlock);
            }
            else {
                annotationBlock.addChild(currentBlock);
            }

        } finally {
            // Restores the surrounding block even when conversion throws.
            currentBlock = entry;
        }
        return result;
    }

    /**
     * A null list gives EMPTY. For example, [0, 2] gives
     * EMPTY.with(values()[0]).with(values()[2]).
     */
    private ModifierSet convertModifiers(ModifiableBean bean) {
        ModifierSet mf = ModifierSet.EMPTY;
        List<Integer> modifs = bean.getModifiers();
        if (modifs != null) {
            // Modifier indices are ordinals of Modifier, accumulated with with() starting from
            // EMPTY.
            for (Integer m : modifs) {
                Modifier mi = Modifier.values()[m.intValue()];
                mf = mf.with(mi);
            }
        }
        return mf;
    }

    /**
     * A bean with a return type is a function type: a ContainerTypeNode over the converted return
     * type, whose parameter types get that return type node as parent. Any other bean becomes a
     * named type. Pointer levels and array dimensions are applied to either result; nested
     * function types recurse.
     */
    private CompositeNode convertType(TypeBean bean) {
        CompositeNode type = null;
        TypeBean signature = bean.getReturnType();
        if (signature != null) {
            CompositeNode rt = convertType(signature);
            ContainerTypeNode fp = new ContainerTypeNode(sourceOf(signature), rt); // position based on return type
            List<CompositeNode> fpargs = Lists.newArrayList();
            List<TypeBean> fpparms = bean.getFunArgs();
            if (fpparms != null) {
                for (TypeBean ptp : fpparms) {
                    CompositeNode argType = convertType(ptp);
                    argType.setParent(rt);
                    fpargs.add(argType);
                }
            }
            fp.setWrapped(fpargs);
            type = fp;
        }
        else {
            type = convertNamedType(bean);
        }
        applyPointersAndArrays(bean, type);
        return type;
    }

    /**
     * Any ordinal other than EMPTY and NULL is assigned directly as a DataType value. Without a
     * primitive index, the bean is always treated as named, just as with EMPTY.
     */
    private CompositeNode convertNamedType(TypeBean bean) {
        CompositeNode type = new CompositeNode(sourceOf(bean));
        Integer types = bean.getPrimitiveType();
        if (types != null) {
            DataType t = DataType.values()[types.intValue()];
            switch (t) {
                case EMPTY:
                    String name = bean.getName();
                    if (StringUtils.isNotBlank(name)) {
                        type.initNamed(name, getLanguage());
                    }
                    else {
                        reportError("错误的类型");
                        type.reset();
                    }
                    break;
                case NULL:
                    type.initNamed("_UnknownType~", getLanguage());
                    break;
                default:
                    type.assignValue(t);
                    break;
            }
        }
        else {
            String name = bean.getName();
            if (StringUtils.isNotBlank(name)) {
                type.initNamed(name, getLanguage());
            }
            else {
                reportError("错误的类型");
                type.reset();
            }
        }
        return type;
    }

    private void applyPointersAndArrays(TypeBean bean, CompositeNode baseType) {
        // Type bean indices are ordinals of DataType. EMPTY marks a named type, and NULL becomes
        // the placeholder "_UnknownType~". A blank name is reported and the type is reset.
        Integer ps = bean.getPointerDepth();
        if (ps != null) {
            int pointers = ps.intValue();
            // Each pointer level adds one complement(); for example, depth 2 calls it twice.
            for (int i = 0; i < pointers; i++) {
                baseType.complement();
            }
        }
        Integer as = bean.getArrayDimensions();
        if (as != null) {
            int arrays = as.intValue();
            // For example, depth 1 with 2 dimensions in a pointer-style language gives complement,
            // then toBoolean and complement twice, then element slots 1 and 0 set to null.
            for (int i = 0; i < arrays; i++) {
                baseType.toBoolean();
                if (getLanguage().arraysAsPointers()) {
                    baseType.complement();
                }
            }
            for (int i = arrays - 1; i > -1; i--) {
                baseType.setElement(i, null);
            }
        }
    }

    /**
     * After a SourceNoneBean every node gets noPosition. Otherwise the bean's lines and columns go
     * to SourceLocation in the order start line, start column, end line, end column, and a missing
     * file falls back to the root file. Beans without source info also get noPosition.
     */
    private LocationInfo sourceOf(NodeBean bean) {
        if (sawNoneDecl) {
            return noPosition;
        }
        SourceInfoBean si = bean.getSourceInfo();
        if (si != null) {
            int l0 = si.getLineStart();
            int l1 = si.getLineEnd();
            int c0 = si.getColumnStart();
            int c1 = si.getColumnEnd();
            FilePath fname = si.getSourceFile();
            if (fname == null) {
            	fname = fileSource.getFilePath();
            }
            lastPosition = new SourceLocation(l0, c0, l1, c1, fname);
            return lastPosition;
        }
        return noPosition;
    }

    /**
     * Null until convert has read the bean's language.
     */
    private Language2 getLanguage() {
        return language;
    }

    /**
     * Messages are neither stored nor thrown, so callers carry on with their own fallback values.
     */
    private void reportError(String message) {
    }

    public static AtomicLong getCounter() {
        return counter;
    }

    /**
     * Replaces the counter shared by every instance.
     */
    public static void setCounter(AtomicLong counter) {
        AstConverter.counter = counter;
    }

}
