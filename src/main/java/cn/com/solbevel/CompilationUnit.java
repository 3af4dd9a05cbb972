/*
 * Holds one source unit's top-level declarations and moves them through a fixed sequence of calls.
 * setRawMembers comes first. prepareMembers then filters the members against the primary NameTable
 * context. complete turns them into compiled references, registers lazily loaded function
 * instances and drops the member structures. After that, resolveAnnotations and
 * resolveAnnotationValues evaluate the annotation arguments recorded during completion. Child
 * access, lookup and visiting read the member list before complete and the compiled references
 * after it. A per-unit lock guards the instance list, and completed units join a static list that
 * appendLiveStats reads.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompilationUnit extends ProgramNode implements KindResolver, Ref, Serializable {

    /**
     * The language of this module.
     */
    private Language2 language;
    private String unitName;
    /**
     * The source file containing this module.
     */
    private SourceFileSet location;

    /**
     * Each pair holds a node's string form and the annotation environments recorded lazily for it.
     * collectDependencies fills it when given a unit, the two resolve methods consume it, and
     * resolveAnnotationValues sets it to null.
     */
    private List<Pair<String, Set<Environment>>> pendingAnnotations = new ArrayList<>();

    protected PMap<String, Declaration> nestedTypes = PMap.empty();

    /**
     * Annotations associated with module
     */
    private PersistentSet<Annotation> annotations = new PersistentSet<>();

    private List<Declaration> rawMembers;
    private FluentList<Declaration> members = new FluentArrayList<>();
    /**
     * Stays null until complete runs. Whether it is null decides if children, lookups and visiting
     * use members or these compiled references.
     */
    private FluentList<SerializableRef<? extends Declaration>> compiledMembers = null;
    /**
     * Filled by complete with one entry per top-level variable declaration, keyed by its name;
     * findKind reads it once the unit is complete.
     */
    private Map<String, FunctionEntry> functionsByName = null;
    /**
     * Each change swaps in a new list from prepend while holding lock. Being volatile, the latest
     * list is seen by readers that do not take the lock.
     */
    private volatile FluentList<LazyNodeRef> instances = FluentArrayList.empty();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Set by complete from the member named __file_scope_init, which is taken out of
     * compiledMembers and kept only here.
     */
    private LazyNodeRef fileScopeInit;
    private int index = -1;
    /**
     * Once set, registerFunction stops adding functions to compiledMembers and instances, though
     * it still validates them.
     */
    private boolean frozen = false;
    private final ModuleOptions options = new ModuleOptions();

    private boolean annotationsResolved = false;
    private boolean valuesResolved = false;
    private boolean finished;

    public CompilationUnit(LocationInfo pos, Language2 language, SourceFileSet location) {
        super(pos);
        this.language = language;
        this.location = location;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the index given to setIndex, or -1 if none was set.
     */
    public int initialize() {
        return index;
    }

    public void freeze() {
        frozen = true;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public ModuleOptions getSettings() {
        return options;
    }

    private transient VariableDeclaration dummyFunction;

    /**
     * Created on first request and attached to this unit. Because the field is transient, it is
     * rebuilt on the first call after deserialization.
     */
    public VariableDeclaration getDummyFunction() {
        if (dummyFunction == null) {
            dummyFunction = new VariableDeclaration(UnknownSourceLocation.INSTANCE, "~Ftfy~Dummy", new CompositeNode(new UnknownSourceLocation(), "ANYTHING", language));
            dummyFunction.attachToParent(this);
        }
        return dummyFunction;
    }

    protected CompilationUnit() {
        super(null);
    }

    @Override
    public ProgramNode copyNode() {
        throw new UnsupportedOperationException("Cannot clone NSTCompilationUnit");
    }

    public void addAnnotations(PersistentSet<Annotation> newAnnotations) {
        annotations = annotations.plusAll(newAnnotations);
    }

    public PersistentSet<Annotation> getModuleAnnotations() {
        return annotations;
    }

    /**
     * The assertion allows a set only while no raw list is pending; prepareMembers clears the
     * field when it takes the list.
     */
    public void setRawMembers(List<Declaration> rawMembers) {
        assert (this.rawMembers == null);
        this.rawMembers = rawMembers;
    }

    public List<Declaration> getRawMembers() {
        return rawMembers;
    }

    /**
     * Must run before complete, as the assertion checks. It takes ownership of rawMembers, removes
     * entries absorbed into the name table, appends the rest to members, drops duplicate functions
     * and attaches every member to this unit.
     */
    public void prepareMembers() {
        assert (compiledMembers == null);

        List<Declaration> toProcess = this.rawMembers;
        this.rawMembers = null;

        List<Declaration> filtered;
        // Holding NameTable.funLock keeps these lookups and registrations in the primary context
        // from interleaving with another unit doing the same.
        synchronized (NameTable.funLock) {
            filtered = new ArrayList<>(toProcess);
            if (getLanguage().hasFileScope()) {
                for (Iterator<Declaration> iter = filtered.iterator(); iter.hasNext(); ) {
                    Declaration li = iter.next();
                    if (li instanceof VariableDeclaration) {
                        VariableDeclaration el = (VariableDeclaration) li;
                        // Variables lacking these modifiers stay as members. The others are
                        // registered as variable symbols under a scope built with
                        // ScopedName.enumScope and then removed from the list.
                        if (!el.containsModifiers(Modifier.STATIC, Modifier.FINAL)) {
                            continue;
                        }
                        ScopedName scope = ScopedName.create("", getLanguage(), ScopedName.enumScope);
                        VariableSymbol sym = new VariableSymbol(el.getName(), scope, el.getSourceLocation());

                        NameTable.getPrimaryContext().addStorage(sym);

                        iter.remove();
                    } else if (li instanceof FunDecl) {
                        FunDecl fun = (FunDecl) li;
                        // Only static functions are checked, and only against registered functions
                        // of the same name whose primary metadata is at the same location.
                        if (!fun.containsModifiers(Modifier.STATIC)) {
                            continue;
                        }

                        String baseName = fun.getName();
                        // A definition only counts as a duplicate when both keys share the part before '~'
                        for (FunctionDescriptor fd : NameTable.getPrimaryContext().findFuns(baseName)) {
                            if (fd.getPrimaryMeta().isSameLocation(fun.getLocation())) {
                                String key1 = fd.getUniqueName();
                                String key2 = fun.getKey();

                                int pos1 = key1.indexOf("~");
                                int pos2 = key2.indexOf("~");

                                // For example, "f~1" and "f~2" share "f" and are duplicates, while
                                // "f~1" and "g~1" are not. A key with no '~' at all always counts
                                // as a duplicate.
                                if (pos1 == -1 || pos2 == -1 || key1.substring(0, pos1).equals(key2.substring(0, pos2))) {
                                    ProjectLogger.severe("Discarding duplicate function definition " + fun.getKey());
                                    // Prune the extra definition
                                    NameTable.getPrimaryContext().mapFunction(fun.getKey(), fd);
                                    iter.remove();
                                    // Stop at the first match, because removing the same element
                                    // twice through the iterator would throw
                                    // IllegalStateException.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        members = members.concat(filtered);

        // Runs after concat, so members added earlier through addChild are checked as well.
        removeDuplicateFunctions();

        // Parent links are set here, before complete and attachSetsTo read getParent.
        for (Declaration decl : members) {
            decl.attachToParent(this);
            indexOfChild(decl);
        }
    }

    /**
     * Collects each function whose body location equals the secondary location of a descriptor
     * already registered under the same key. Functions with no registered key, no body or no body
     * location are kept.
     */
    private void removeDuplicateFunctions() {
        FluentList<Declaration> toRemove = new FluentArrayList<>();
        nextFun:
        for (Declaration decl : members) {
            SourceLocation location;
            if (!(decl instanceof FunDecl)) {
                continue;
            }

            FunDecl fun = (FunDecl) decl;
            FluentList<FunctionDescriptor> others = NameTable.getPrimaryContext().lookupFuns(getLanguage(), fun.getKey());
            if (others == null) {
                continue;
            }

            Block body = fun.getReturnType();
            if (body == null) {
                continue;
            }

            location = body.getLocation();
            if (location == null) {
                continue;
            }

            for (FunctionDescriptor other : others) {
                SourceLocation otherLocation = other.getSecondaryMeta();
                if (otherLocation != null && location.isSameLocation(otherLocation)) {
                    toRemove = toRemove.prepend(decl);
                    continue nextFun;
                }
            }
        }

        for (Declaration decl : toRemove) {
            members = members.takeFirst(members.indexOf(decl));
        }
    }

    /**
     * Before complete, this searches nested types. Afterwards it searches functionsByName, which
     * holds only top-level variable declarations.
     */
    @Override
    public Declaration findKind(String name) {
        if (compiledMembers == null) {
            return nestedTypes.get(name);
        } else {
            FunctionEntry fe = functionsByName.get(name);
            return (fe == null) ? null : fe.getFunctionDecl();
        }
    }

    @Override
    public void putLabel(String name, Declaration td) {
        nestedTypes = nestedTypes.plus(name, td);
    }

    public SourceFileSet getSourceFileSet() {
        return location;
    }

    @Override
    public SourceFileSet getUnit() {
        return getSourceFileSet();
    }

    public void setLocation(SourceFileSet location) {
        this.location = location;
    }

    @Override
    @Marker2
    public CompilationUnit getEnclosingModule() {
        return this;
    }


    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P arg) {
        return v.visit(this, arg);
    }

    /**
     * Call only after complete, since compiledMembers is iterated directly. It visits function
     * members with secondary metadata whose resolved declaration is a FunDecl with a body, and
     * always returns null.
     */
    @SuppressWarnings("unchecked")
    public <P, R> R acceptFunctions(NodeVisitor<P, R> v, P arg) {
        for (SerializableRef mw : compiledMembers) {
            if (mw.getNodeInfo() instanceof FunctionDescriptor) {
                if (((FunctionDescriptor) mw.getNodeInfo()).getSecondaryMeta() != null) {
                    Declaration decl = (Declaration) mw.resolve();
                    if (decl == null) {
                        continue;
                    }
                    if (decl instanceof FunDecl) {
                        if (((FunDecl) decl).getReturnType() != null) {
                            decl.accept(v, arg);
                        }
                    }
                }
            }
        }
        return null;
    }


    public Language2 getLanguage() {
        return language;
    }

    public void setLanguage(Language2 language) {
        this.language = language;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    @Nullable
    public FunDecl getRoot() {
        return null;
    }

    /**
     * Clears each instance reference's cache so that none keeps its previously cached node.
     */
    public void initializeInstances() {
        for (LazyNodeRef ref : instances) {
            ref.clearCache();
        }
    }


    public FunDecl getFileScopeInit() {
        return (fileScopeInit != null) ? fileScopeInit.<FunDecl>loadNode() : null;
    }

    /**
     * Must follow prepareMembers and run once, because it reads members and then sets them to
     * null. Each member gets its annotation sets, except annotation helper functions. Functions
     * are registered, variables become FunctionEntry objects indexed by name, and functions in a
     * class body are re-parented to this unit and registered. The annotation helpers and the file
     * scope initializer are then pulled out of compiledMembers before the instances are
     * registered.
     */
    public void complete() {
        compiledMembers = FluentArrayList.empty();
        functionsByName = new ConcurrentHashMap<>();

        for (Declaration decl : members) {
            boolean ignoreSets = decl instanceof FunDecl && ((FunDecl) decl).getName().startsWith("~sksy~annotations~function~");
            if (!ignoreSets)
                attachSetsTo(decl);
            if (decl instanceof FunDecl) {
                registerFunction((FunDecl) decl);
            } else if (decl instanceof VariableDeclaration) {
                FunctionEntry fe = new FunctionEntry((VariableDeclaration) decl);
                compiledMembers = compiledMembers.prepend(fe);
                // A second variable with the same name replaces the first in the map and is
                // reported as warning 20507.
                if (functionsByName.put(((VariableDeclaration) decl).getName(), fe) != null) {
                    ProjectLogger.warning(20507, fe.getNodeInfo().getName(), getSourceFileSet());
                }
            } else if (decl instanceof ClassDecl) {
                for (Declaration kk : ((ClassDecl) decl).getBodyDeclarations()) {
                    if (kk instanceof FunDecl) {
                        kk.attachToParent(this);
                        registerFunction((FunDecl) kk);
                    }
                }
            }
        }

        for (SerializableRef mw : compiledMembers) {
            if (mw.getNodeInfo() instanceof FunctionDescriptor) {
                FunctionDescriptor oa = (FunctionDescriptor) mw.getNodeInfo();
                if (oa.getName().startsWith("~sksy~annotations~function~")) {
                    compiledMembers = compiledMembers.takeFirst(compiledMembers.indexOf(mw));
                } else if (oa.getName().equals("__file_scope_init")) {
                    // The file scope initializer is marked unresolved and kept in fileScopeInit
                    // rather than among the compiled members.
                    oa.markUnresolved();
                    this.fileScopeInit = (LazyNodeRef) mw;
                    compiledMembers = compiledMembers.takeFirst(compiledMembers.indexOf(mw));
                }
            }
        }

        registerLiveUnit();

        // Clean up CompilationUnit structures
        nestedTypes = null;
        // From here on, putLabel and getMembersView no longer apply; child access already goes
        // through compiledMembers.
        members = null;
        annotations = null;
        finished = true;
    }

    /**
     * registerLiveUnit adds each completed unit here; appendLiveStats copies the list to an array
     * before counting.
     */
    private static final List<CompilationUnit> liveUnits = Collections.synchronizedList(new ArrayList<CompilationUnit>());

    /**
     * Under the lock, instances are numbered 0, 1, 2 in list order and each function is notified
     * within a session. Every reference must already hold its node, otherwise
     * IllegalStateException is thrown. The unit joins liveUnits after the lock is released.
     */
    private void registerLiveUnit() {
        lock.lock();
        try {
            int i = 0;
            for (LazyNodeRef ref : instances) {
                FunDecl fun = ref.peekNode();
                if (fun == null) {
                    throw new IllegalStateException();
                }
                ref.attach(i++);
                fun.beginSession();
                try {
                    fun.notifyChanged();
                } finally {
                    fun.endSession();
                }
            }
        } finally {
            lock.unlock();
        }
        liveUnits.add(this);
    }

    public boolean isFinished() {
        return finished;
    }

    @SuppressWarnings(value = "unchecked")
    private void registerFunction(FunDecl fun) {
        // A function is registered when the unit is not frozen and it either has a body, or the
        // language allows bodiless functions and it is flagged and abstract or native. For
        // example, a flagged abstract function with no body counts, but an unflagged one does not.
        if (!frozen && (fun.getReturnType() != null || (language.allowsBodilessFunctions() && fun.isFlagged() && (fun.containsModifiers(Modifier.ABSTRACT) || fun.containsModifiers(Modifier.NATIVE))))) {
            LazyNodeRef mx = fun.getDefUse();
            compiledMembers = compiledMembers.prepend(mx);

            lock.lock();
            try {
                instances.size();
                instances = instances.prepend(mx);
            } finally {
                lock.unlock();
            }
        }

        // Validation runs for every function, registered or not, and a non-empty message is logged
        // as severe error 1392.
        String result = fun.validate();
        if (result != null && !result.isEmpty()) {
            ProjectLogger.severe(1392, new Object[]{fun.getName(), result});
        }

    }

    /**
     * Adds a generated function after complete. Reading the size and prepending happen under one
     * lock, so two concurrent calls never receive the same index or lose each other's member.
     */
    public void evaluateInstance(FunctionDescriptor fn, GeneratedFunDecl fun) {
        // Variables are resolved before the lock is taken, so only the list updates are
        // serialized.
        fun.attachToParent(this);
        fun.accept(new VariableResolver(this, true), null);

        LazyNodeRef mx = fun.getDefUse();

        // The instance's index is taken, and the member added, under the registration lock
        int num;
        this.lock.lock();
        try {
            compiledMembers = compiledMembers.prepend(mx);
            // The index is the size before prepending: with three instances already present, the
            // new one gets 3.
            num = instances.size();
            instances = instances.prepend(mx);
        } finally {
            this.lock.unlock();
        }

        // The descriptor points at the new reference before that reference is attached under its
        // index and the function is notified.
        fn.setDeclaration(mx, null, null);

        mx.attach(num);

        fun.beginSession();
        try {
            fun.notifyChanged();
        } finally {
            fun.endSession();
        }
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public ProgramNode getChild(int idx) {
        // Before complete this indexes into members; afterwards it resolves the compiled reference
        // at that index.
        return (compiledMembers == null) ? members.get(idx) : compiledMembers.get(idx).resolve();
    }

    @Override
    public int getChildCount() {
        return (compiledMembers == null) ? members.size() : compiledMembers.size();
    }

    @Override
    public int indexOfChild(ProgramNode k) {
        if (compiledMembers != null) {
            throw new IllegalStateException("Indices of compilation unit children should not be used after complete has been called");
        }
        return members.indexOf(k);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public <P, R> void acceptChildren(NodeVisitor<P, R> v, P arg) {
        // After complete, references that resolve to null are skipped.
        if (compiledMembers == null) {
            super.acceptChildren(v, arg);
        } else {
            for (SerializableRef mw : compiledMembers) {
                Declaration decl = (Declaration) mw.resolve();
                if (decl != null) {
                    decl.accept(v, arg);
                }
            }
        }
    }

    public FluentList<SerializableRef<?>> getCompiledMembers() {
        // The raw double cast only widens the element type for callers.
        return (FluentList<SerializableRef<?>>) (FluentList) compiledMembers;
    }

    public FluentList<LazyNodeRef> getInstances() {
        return instances;
    }

    /**
     * A short description of the node.
     *
     * @return node description
     */
    @Override
    public String getPath() {
        throw new UnsupportedOperationException();
    }

    /**
     * Counts over a snapshot array of liveUnits, skipping references whose peek returns null.
     * Function descriptors add to funs and class descriptors add to vars.
     */
    public static void appendLiveStats(StringBuilder sb) {
        int funs = 0;
        int vars = 0;
        CompilationUnit[] units;
        units = liveUnits.toArray(new CompilationUnit[liveUnits.size()]);
        for (CompilationUnit mod : units) {
            for (SerializableRef ref : mod.getCompiledMembers()) {
                if (ref.peek() == null) continue;
                if (ref.getNodeInfo() instanceof FunctionDescriptor) {
                    funs++;
                } else if (ref.getNodeInfo() instanceof ClassDescriptor) {
                    vars++;
                }
            }
        }
        sb.append("Live NST: [VarDecl:] ").append(vars).append(" [FunDecl:] ").append(funs);
    }

    public CompilationUnit getSelf() {
        return getSelfUnit();
    }

    public CompilationUnit getSelfUnit() {
        return this;
    }

    public CompilationUnit getSelfAlias() {
        return getSelfUnit();
    }

    public FluentList<Declaration> getMembersView() {
        return members;
    }

    @Override
    public void addChild(ProgramNode k) {
        members = members.prepend((Declaration) k);
        k.attachToParent(this);
    }

    @Override
    public void replaceChild(ProgramNode k, ProgramNode newChild) {
        assert false;
    }

    /**
     * Computes a declaration's annotation environments and stores them on its metadata. Variables
     * keep them, and a non-empty set also becomes the used types of the parameter at the
     * variable's index in its parent function. Classes set them as their scope's attributes and
     * recurse into each child declaration. Functions set their used types and run UnitRegistrar
     * over themselves so nested variables get sets too. Fields set their contexts. Collection also
     * queues the environments for later resolution.
     */
    private void attachSetsTo(Declaration decl) {
        if (decl == null) return;
        Set<Environment> env = collectDependencies(decl, this);

        if (decl instanceof VariableDeclaration) {
            VariableDeclaration li = (VariableDeclaration) decl;
            li.setAnnotationSets(env);
            if (!env.isEmpty()) {
                if (decl.getParent() instanceof FunDecl) {
                    FunDecl fun = (FunDecl) decl.getParent();
                    fun.resolveFunMeta().setParamUsedTypes(fun.indexOfParam(li), env);
                }
            }
        } else if (decl instanceof ClassDecl) {
            ((ClassDecl) decl).getScope().setAttributes(env);

            // Check for members to annotate
            for (int i = 0; i < decl.getChildCount(); i++) {
                if (decl.getChild(i) instanceof Declaration)
                    attachSetsTo((Declaration) decl.getChild(i));
            }

        } else if (decl instanceof FunDecl) {
            FunDecl fun = (FunDecl) decl;
            fun.resolveFunMeta().setUsedTypes(env);
            fun.accept(new UnitRegistrar(), this);
        } else if (decl instanceof FieldDecl) {
            ((FieldMeta) decl.getSymbolNode()).setContexts(env);
        }
    }

    // Lets UnitRegistrar reach the private attachSetsTo
    static void attachSets(CompilationUnit unit, Declaration decl) {
        unit.attachSetsTo(decl);
    }

    /**
     * With no unit, annotation arguments are evaluated immediately and nothing is queued.
     */
    static Set<Environment> computeSets(ProgramNode node) {
        return collectDependencies(node, null);
    }

    /**
     * Static synchronized, so all calls share one class-wide lock. Each annotation is treated as a
     * function call whose cast type gives the environment formula. Any failure, including an
     * annotation that is not a call, is logged at fine level as 20508 and that annotation is
     * dropped. Arguments with a null key are skipped, but the index still advances: for keys ["a",
     * null, "b"], the third argument is stored under "b".
     */
    private static synchronized Set<Environment> collectDependencies(ProgramNode node, CompilationUnit unit) {
        Set<ResolvedType> annotations = node.getAnnotations();
        Set<Environment> sets = Sets.newHashSet();
        for (ResolvedType ann : annotations) {
            try {
                FunctionCall call = (FunctionCall) ann;
                List<Expression> args = call.getArguments();
                CompositeNode contextType = call.getTypeCast();
                Environment pd = new Environment(contextType.getFormula(), ann.getLocation());
                int idx = 0;
                for (Expression arg : args) {
                    String key = call.getStringArg(idx++);
                    if (key == null) continue;
                    if (unit != null)
                        pd.defineLazy(key, arg);
                    else
                        pd.defineValue(key, evaluateValue(arg, node.toString()));
                }
                sets.add(pd);
            } catch (Exception e) {
                ProjectLogger.fine(20508, e, new Object[]{node});
            }
        }
        // Only a call with a unit queues the environments, keyed by the node's string form, which
        // later serves as the message in evaluation logs.
        if (!sets.isEmpty() && unit != null)
            unit.pendingAnnotations.add(Pair.of(node.toString(), sets));
        return sets;
    }

    /**
     * Runs once and only after complete. It evaluates every lazy value and assigns only results
     * that are not null, leaving failed entries as they were.
     */
    public synchronized void resolveAnnotations() {
        if (!finished || annotationsResolved) return;
        for (Pair<String, Set<Environment>> pair : pendingAnnotations) {
            for (Environment pd : pair.getRight()) {
                for (Map.Entry<String, EnvironmentEntry> entry : pd.getEntries().entrySet()) {
                    ConstValue val = evaluateValue(entry.getValue().getLazyValue(), pair.getLeft());
                    if (val != null)
                        pd.assign(entry.getKey(), val);
                }
            }
        }
        annotationsResolved = true;
    }

    /**
     * Runs once and only after complete. It assigns every lazy value's result, including null,
     * then drops the queue and prunes annotation helper functions from compiledMembers.
     */
    public synchronized void resolveAnnotationValues() {
        if (!finished || valuesResolved) return;
        for (Pair<String, Set<Environment>> pair : pendingAnnotations) {
            for (Environment pd : pair.getRight()) {
                for (Map.Entry<String, EnvironmentEntry> entry : pd.getEntries().entrySet()) {
                    Expression expr = entry.getValue().getLazyValue();
                    if (expr != null) {
                        pd.assign(entry.getKey(), evaluateValue(expr, pair.getLeft()));
                    }
                }
            }
        }
        pendingAnnotations = null;

        assert (compiledMembers != null);
        for (SerializableRef mw : compiledMembers) {
            if (mw.getNodeInfo() instanceof FunctionDescriptor && mw.getNodeInfo().getName().startsWith("~sksy~annotations~function~")) {
                compiledMembers = compiledMembers.takeFirst(compiledMembers.indexOf(mw));
            }
        }

        valuesResolved = true;
    }

    /**
     * Returns null when the expression has no enclosing function or evaluation throws, logging the
     * failure at fine level as 20509. The function's session is closed in every case.
     */
    private static ConstValue evaluateValue(Expression expr, String msg) {
        FunDecl fun = expr.getRoot();
        if (fun == null) {
            return null;
        }
        fun.beginSession();
        try {
            return expr.getTypeSet();
        } catch (Exception e) {
            ProjectLogger.fine(20509, e, new Object[]{msg, expr});
            return null;
        } finally {
            fun.endSession();
        }
    }

    /**
     * The unit serves as its own reference, so the same object is returned each time.
     */
    @Override
    public synchronized Ref<CompilationUnit> getChildList() {
        return this;
    }

    @Override
    public void notifyChanged() {
        // do nothing
    }

    /**
     * Orders by class name first and, for two compilation units, then by location; the cast
     * happens only after the class names compare equal.
     */
    public int compareWith(@NotNull Ref<?> r) {
        if (this == r) return 0;
        int t1;
        if ((t1 = CompareUtils.compare(this.getClass().getName(), r.getClass().getName(), 1)) != 0)
            return t1;
        CompilationUnit other = (CompilationUnit) r;
        if ((t1 = CompareUtils.compare(location, other.location, 1)) != 0) return t1;
        return 0;
    }

    private AstAttributes attributes3;

    @Override
    protected void initFields() {
        this.attributes3 = new AstAttributes();
    }

    @Override
    public AstAttributes getInfo() {
        return attributes3;
    }

    /**
     * peek, resolve, get and getSelf all return this unit itself.
     */
    @Override
    public ProgramNode peek() {
        return getSelfAlias();
    }

    @Override
    public ProgramNode resolve() {
        return getSelfUnit();
    }

    @Override
    public Object clone() {
        return copyNode();
    }

    @Override
    public CompilationUnit getContainer() {
        return this;
    }

    @Override
    public Object get() {
        return getSelf();
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((Ref<?>) o);
    }
}
