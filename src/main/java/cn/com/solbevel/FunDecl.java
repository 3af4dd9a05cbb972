/*
 * Holds a function declaration's syntax in a FunctionDeclData: the name node, type parameters,
 * nested variable declarations, an optional return-type block and argument nodes. It lazily
 * builds, caches and invalidates the analyses run over that syntax. The SSA graph is built on
 * demand and feeds the generic flow summary, the constant-value analyzers and the call-target
 * resolver; resetSsa and invalidate drop these caches, and refresh rebuilds them in a fixed order.
 * Mutators call notifyChanged, which either marks an open session dirty or queues the method with
 * CacheRegistry once an attached node reference exists. Ids assigned by NodeIdAssigner index the
 * node list behind getNodeById and IndexRef.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * This tree node represents a function or method declaration.
 */
public class FunDecl extends Declaration implements KindResolver {

    /**
     * The counter is shared by all declarations. readStatics replaces it with the saved counter,
     * so ids keep increasing after a reload.
     */
    private static AtomicInteger nextId = new AtomicInteger();
    /**
     * Debug switch that is read and written only through isCacheEnabled and setCacheEnabled.
     */
    private static boolean cacheEnabled = true;
    protected FunctionDeclData attrs;
    /**
     * The analysis caches are transient, so default Java serialization skips them and they are
     * rebuilt on first use.
     */
    private transient Graph ssa;
    private transient PointeeAnalysis dataflowInfo;
    private transient CallTargetResolver reachingDefs;
    private transient FragmentResolver typeInfo;
    private transient ExpressionValueAnalyzer liveVars;
    private transient ExpressionValueAnalyzer reachingDefsOpt;
    private transient SummaryStore genericSsi;
    private transient boolean computingGenericSsi; // use to make sure recursive calls are not made to getGenericSsi()
    /**
     * True only while postProcess is running.
     */
    private transient boolean checking;
    private transient boolean postProcessed; // set once postProcess() has run
    /**
     * Once set, flushDirty stops queuing this method with CacheRegistry.
     */
    private transient boolean noRecompute;
    private static File cacheFile = null;
    private static int cacheLevel = 4;
    /**
     * Indicates that a session of changes is in progress on nodes.
     */
    private volatile transient boolean inSession;
    /**
     * Indicates that a session of changes has been dirtied.
     */
    private volatile transient boolean dirty;

    public FunDecl() {
    }

    public void setAttrs(FunctionDeclData attrs) {
        this.attrs = attrs;
    }

    /**
     * Construct a function declaration with null name and body.
     */
    public FunDecl(LocationInfo scope, Language2 language) {
        super(scope);
        attrs.setModifierSet(ModifierSet.EMPTY);
        attrs.setMembers(Lists.<TypeParamDecl>newArrayList());
        attrs.setNestedDecls(Lists.<VariableDeclaration>newArrayList());
        attrs.setArgDecls(Lists.<CompositeNode>newArrayList());
        attrs.setVariableMap(Maps.<String, VariableDeclaration>newHashMap());
        attrs.setSymbols(Maps.<String, Statement>newHashMap());
        // Each declaration takes a distinct id from the shared counter; registerSelf uses it as
        // the CacheRegistry key.
        attrs.setNodeId(nextId.getAndIncrement());
        attrs.setNodes(Lists.<ProgramNode>newArrayList());
        attrs.setLanguage(language);

        Profiler.trackObject(this, "NSTFunDecl");
    }

    /**
     * Cloning is not supported for function declarations.
     */
    public FunDecl initialize() {
        // copyNode and clone both route here, so copying a declaration always throws.
        throw new UnsupportedOperationException("Cannot clone NSTFunDecl");
    }

    public CompositeNode getNameNode() {
        return attrs.getNameNode();
    }

    /**
     * Get the function's name.
     */
    public String getName() {
        return attrs.getSimpleName();
    }

    public String getPackageName() {
        return attrs.getFullName();
    }

    /**
     * Returns the key used to look up this function's metadata.
     */
    public String getKey() {
        return attrs.getKey();
    }

    public void setKey(String key) {
        attrs.setKey(key);
        notifyChanged();
    }

    public void setPackageName(String val) {
        // Writes the same full-name field as setFullName, not the package field that getPackage
        // reads.
        attrs.setFullName(val.intern());
        notifyChanged();
    }

    public String getOwner() {
        return attrs.getOwner();
    }

    public Language2 getLanguage() {
        return attrs.getLanguage();
    }

    public void setModifierList(List<String> val) {
        attrs.setModifierList(val);
    }

    public List<String> getModifierList() {
        return attrs.getModifierList();
    }

    public void setSimpleName(String val) {
        attrs.setSimpleName(val.intern());
        // The first simple name also becomes the lookup key when none is set. Example:
        // setSimpleName("f") with no key gives key f, and a later setSimpleName("g") keeps key f.
        if (attrs.getKey() == null) {
            attrs.setKey(val);
        }
        notifyChanged();
    }

    public void setFullName(String val) {
        attrs.setFullName(val.intern());
        notifyChanged();
    }

    /**
     * Joins owner, package and simple name with dots and skips null parts. Example: owner A, no
     * package and name f give A.f.
     */
    public String getQualifiedName() {
        StringBuffer sb = new StringBuffer();

        String owner = attrs.getOwner();
        if (owner != null) {
            sb.append(owner);
            sb.append(".");
        }
        String pkg = attrs.getPackage();
        if (pkg != null) {
            sb.append(pkg);
            sb.append(".");
        }
        sb.append(attrs.getSimpleName());
        return sb.toString();
    }

    public List<VariableDeclaration> getNestedDecls() {
        return attrs.getNestedDecls();
    }

    /**
     * Set the argument declarations.
     */
    public void setArgs(List<CompositeNode> args) {
        attrs.setArgDecls(args);
        notifyChanged();
    }

    /**
     * Get the argument declaration list.
     */
    public List<CompositeNode> getArgDecls() {
        return attrs.getArgDecls();
    }

    /**
     * Get the simple version of the function's name.
     */
    @Override
    public String getBaseName() {
        return attrs.getSimpleName();
    }

    public boolean isStatic() {
        return attrs.isStatic();
    }

    public void setVarArgs(boolean varArgs) {
        attrs.setVarArgs(varArgs);
        notifyChanged();
    }

    public Block getReturnType() {
        return attrs.getReturnType();
    }

    /**
     * Set the return type declaration.
     */
    public void setReturnType(Block retType) {
        attrs.setReturnType(retType);
        notifyChanged();
    }

    /**
     * Returns the SSA diagram for this method.
     */
    public synchronized Graph getSsa() {
        // built lazily, only for declarations with a return type
        if (ssa == null && getReturnType() != null) {
            List<BasicBlock> basicBlocks = BasicBlock.buildGraph(this);
            // If the block builder returns null or an empty list, ssa stays null and the next call
            // tries again.
            if (basicBlocks != null && !basicBlocks.isEmpty()) {
                ssa = basicBlocks.get(0).getGraph();
                // Edge splitting runs before dominators are computed, so the dominator information
                // covers the split graph.
                SplitEdgeCutter.runCut(this, ssa);
                ssa.computeDominators();

            }
        }
        return ssa;
    }

    public synchronized void resetSsa() {
        ssa = null;

        // clear SSA info in AST
        new ModuleClearVisitor(this).visit(this, null);
        // Every analysis built on the old graph is then dropped, and post-processing is reset.
        invalidate();
    }

    /**
     * Looks up a declaration by name in this function's variable map.
     */
    @Override
    public Declaration findKind(String name) {
        // Returns null for names never registered.
        return attrs.getVariableMap().get(name);
    }

    @Override
    public void putLabel(String name, Declaration decl) {
        // Declarations that are not VariableDeclaration are ignored and never reach the variable map.
        if (decl instanceof VariableDeclaration) {
            attrs.getVariableMap().put(name, (VariableDeclaration) decl);
        }
    }

    @Override
    public void addChild(ProgramNode n) {
        // Routes by runtime type, and the first matching check wins. A composite becomes the name
        // node and replaces any earlier one; type parameters and variable declarations are
        // appended; anything else is cast to Block and becomes the return type.
        if (n instanceof CompositeNode) {
            attrs.setNameNode((CompositeNode) n);
        } else if (n instanceof TypeParamDecl) {
            attrs.getMembers().add((TypeParamDecl) n);
        } else if (n instanceof VariableDeclaration) {
            attrs.getNestedDecls().add((VariableDeclaration) n);
            // Only named variable declarations are registered for lookup through findKind.
            if (((VariableDeclaration) n).getName() != null) {
                registerLabeled((Declaration) n);
            }
        } else {
            attrs.setReturnType((Block) n);
        }
        // The parent link and the change notice apply to every branch.
        n.attachToParent(this);
        notifyChanged();
    }

    public synchronized void setScope(FunctionDescriptor descriptor) {
        attrs.setScope(descriptor);
        notifyChanged();
    }

    public FunctionDescriptor resolveFunMeta() {
        return resolveFunMetaWith(NameTable.getPrimaryContext());
    }

    /**
     * Retrieves the function metadata for this declaration, choosing among the candidates the name table returns.
     */
    public synchronized FunctionDescriptor resolveFunMetaWith(NameTable nameTable) {
        // Once a descriptor is cached, later calls return it without touching the name table or
        // sending a change notice.
        if (attrs.getScope() != null) {
            return attrs.getScope();
        }

        String key = attrs.getKey();

        // Selection order: the sole candidate; then the first whose primary meta is at this
        // declaration's location; then the first from the same file; then the first in the list.
        // Example: with three candidates, none at this location and the second in this file, the
        // second is cached.
        List<FunctionDescriptor> candidates = nameTable.lookupFuns(getLanguage(), key);
        assert (candidates != null) : "No FunMeta for " + key;
        // With assertions disabled, a null lookup logs and returns a fresh IntTypeSymbol without
        // caching it, so the next call looks up again.
        if (candidates == null) {
            ProjectLogger.fine(20512, key);
            return new IntTypeSymbol(getName(), getLanguage());
        }

        try { // if we only have one contender, then just take it!
            if (candidates.size() == 1) {
                attrs.setScope(candidates.get(0));
            }

            // next try a candidate at the same location
            if (attrs.getScope() == null) {
                for (FunctionDescriptor meta : candidates) {
                    if (meta.getPrimaryMeta() != null && meta.getPrimaryMeta().isSameLocation(getLocation())) {
                        attrs.setScope(meta);
                        break;
                    }
                }
            }

            // then a candidate from the same file
            if (attrs.getScope() == null) {
                for (FunctionDescriptor meta : candidates) {
                    if (meta.getLocation() != null && meta.getLocation().getFile().equals(getLocation().getFile())) {
                        attrs.setScope(meta);
                        break;
                    }
                }
            }

            // otherwise take the first candidate
            if (attrs.getScope() == null) {
                attrs.setScope(candidates.get(0));
            }

            // A declaration without a return type returns the chosen descriptor at once.
            if (getReturnType() == null) {
                return attrs.getScope();
            }
            FunDecl tmpMD = attrs.getScope().getDeclarationOrNull();
            if (tmpMD == this) {
                return attrs.getScope();
            } else if (tmpMD == null) {
                assert (false) : getKey();
                return attrs.getScope();
            }
        } finally {
            // Runs on every path through the try, so a first resolution always sends a change
            // notice.
            notifyChanged();
        }

        return attrs.getScope();
    }

    /**
     * Returns this declaration.
     */
    @Override
    @NotNull
    public FunDecl getRoot() {
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + attrs.getSimpleName() + ")";
    }

    /*
    * Returns the index of a parameter.
    */
    public int indexOfParam(VariableDeclaration param) {
        // Gives the position among the nested variable declarations, or -1 if absent; this is not
        // the getChild index.
        return attrs.getNestedDecls().indexOf(param);
    }

    /**
     * Retrieves a Statement for a name. Doesn't search parent scopes(if any).
     */
    public Statement getSymbol(String name) {
        return attrs.getSymbols().get(name);
    }

    /**
     * Adds the given symbols to this function.
     */
    public void putSymbols(Map<String, Statement> symbolMap) {
        // Incoming entries overwrite existing symbols that have the same name.
        attrs.getSymbols().putAll(symbolMap);
        notifyChanged();
    }

    @Override
    public void addModifiers(Modifier... flags) {
        // The result of with is stored back, so the set held in attrs is replaced on each change;
        // removeModifiers does the same with without.
        attrs.setModifierSet(attrs.getModifierSet().with(flags));
        notifyChanged();
    }

    public void setModifierSet(ModifierSet modifiers) {
        attrs.setModifierSet(modifiers);
        notifyChanged();
    }

    @Override
    public void removeModifiers(Modifier... flags) {
        attrs.setModifierSet(attrs.getModifierSet().without(flags));
        notifyChanged();
    }

    @Override
    public boolean containsModifiers(Modifier... flags) {
        return attrs.getModifierSet().hasAll(flags);
    }

    @Override
    public ModifierSet getHandler() {
        return attrs.getModifierSet();
    }

    @Override
    public List<TypeParamDecl> getMembers() {
        return attrs.getMembers();
    }

    public void setParamList(List<TypeParamDecl> params) {
        attrs.setMembers(params);
        // Each new parameter is reparented to this declaration; this setter sends no change
        // notice.
        for (TypeParamDecl decl : params) {
            decl.attachToParent(this);
        }
    }

    /** The descriptor of this function, as FunctionDeclData.getScope holds it once resolved. */
    public FunctionDescriptor getScope() {
        return getDefaultFunMeta();
    }

    /** The descriptor that carries this function's signature. */
    public FunctionDescriptor getSignature() {
        return getDefaultFunMeta();
    }

    /** The tags of this function's graph; a declaration records none. */
    public Set<String> getTags() {
        return java.util.Collections.emptySet();
    }

    public FunctionDescriptor getDefaultFunMeta() {
        // Resolves through the primary name table and caches the result on the first call.
        return resolveFunMeta();
    }

    @Override
    public ProgramNode getChild(int i) {
        // Child order: the name node at 0, then type parameters, nested variable declarations, the
        // return type if present, and then argument nodes. Example: with 2 type parameters, 3
        // nested declarations, a return type and 1 argument, the count is 8, index 6 is the return
        // type and index 7 is the first argument.
        if (i == 0) {
            return attrs.getNameNode();
        }
        List<TypeParamDecl> members = attrs.getMembers();
        i--;
        if (i < members.size()) {
            return members.get(i);
        }
        int nestedIndex = i - members.size();
        List<VariableDeclaration> nestedDecls = attrs.getNestedDecls();
        if (nestedIndex < nestedDecls.size()) {
            return nestedDecls.get(nestedIndex);
        }
        int argIndex = nestedIndex - nestedDecls.size();
        Block returnType = attrs.getReturnType();
        if (returnType != null) {
            if (argIndex == 0) {
                return returnType;
            }
            argIndex--;
        }
        return attrs.getArgDecls().get(argIndex);
    }

    @Override
    public int getChildCount() {
        // The name slot is counted even when no name node is set, so getChild(0) can return null.
        return 1 + attrs.getMembers().size() + attrs.getNestedDecls().size() + (attrs.getReturnType() != null ? 1 : 0) + attrs.getArgDecls().size();
    }

    /**
     * Mirrors the order of getChild(). A TypeParamDecl or VariableDeclaration missing from its own list gives -1
     * without checking later slots.
     */
    @Override
    public int indexOfChild(ProgramNode child) {
        if (child == attrs.getNameNode()) {
            return 0;
        }
        int offset = 1;
        List<TypeParamDecl> members = attrs.getMembers();
        if (child instanceof TypeParamDecl) {
            int index = members.indexOf(child);
            if (index >= 0) {
                index += offset;
            }
            return index;
        }
        int nestedOffset = offset + members.size();
        List<VariableDeclaration> nestedDecls = attrs.getNestedDecls();
        if (child instanceof VariableDeclaration) {
            int index = nestedDecls.indexOf(child);
            if (index >= 0) {
                index += nestedOffset;
            }
            return index;
        }
        // With the layout from the getChild example, the return type gives 6 and the first
        // argument gives 7; a child of any other kind falls through to -1.
        int argOffset = nestedOffset + nestedDecls.size();
        Block returnType = attrs.getReturnType();
        if (returnType != null) {
            if (child == returnType) {
                return argOffset;
            }
            argOffset++;
        }
        if (child instanceof CompositeNode) {
            int index = attrs.getArgDecls().indexOf(child);
            if (index >= 0) {
                index += argOffset;
            }
            return index;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        assert false;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P param) {
        return visitor.visit(this, param);
    }

    public String getPackage() {
        return this.attrs.getPackage();
    }

    public void setPackage(String value) {
        this.attrs.setPackage(value);
        notifyChanged();
    }

    public synchronized void clearDataflowInfo() {
        dataflowInfo = null;
    }

    public synchronized PointeeAnalysis getDataflowInfoFor(ConcurrentMap<FieldMeta, Set<FunctionDescriptor>> problemMap) {
        // The problem map is used only when the analysis is first built. Later calls return the
        // cached analysis whatever map is passed.
        if (dataflowInfo == null) {
            dataflowInfo = new PointeeAnalysis(this, problemMap);
        }
        return dataflowInfo;
    }

    public synchronized CallTargetResolver getReachingDefsFor() {
        if (reachingDefs == null) {
            // Depends on the generic summary, which may first build the SSA graph and run a flow
            // analysis.
            SummaryStore ssi = getGenericSsi();
            reachingDefs = new CallTargetResolver(ssi, this);
        }
        return reachingDefs;
    }
    public synchronized void clearReachingDefs(){
        reachingDefs = null;
    }

    public synchronized ExpressionValueAnalyzer getPreciseAnalyzer() {
        if (reachingDefsOpt == null) {
            // The precise and default analyzers each run a fresh constant-value analysis over the
            // SSA graph. This one wraps the result in a FilteringAnalysis and is cached separately
            // from the default one.
            ConstantValueAnalysis cp = new ConstantValueAnalysis(this);
            SummaryStore eval = FlowAnalysis.analyze(cp, false, getSsa());
            reachingDefsOpt = new FilteringAnalysis(eval, this, cp);
        }
        return reachingDefsOpt;
    }

    public synchronized void clearReachingDefsOpt() {
        reachingDefsOpt = null;
    }

    public synchronized ExpressionValueAnalyzer getDefaultAnalyzer() {
        if (liveVars == null) {
            ConstantValueAnalysis cp = new ConstantValueAnalysis(this);
            SummaryStore eval = FlowAnalysis.analyze(cp, false, getSsa());
            liveVars = new ExpressionValueAnalyzer(eval, this, cp);
        }
        return liveVars;
    }

    public synchronized void clearLiveVars() {
        liveVars = null;
    }

    public synchronized FragmentResolver getTypeInfo() {
        if (typeInfo == null) {
            // The rule table comes from configuration for this declaration's language.
            typeInfo = FragmentResolver.create(this, FragmentRuleTable.fromConfig(getLanguage()));
        }
        return typeInfo;
    }

    public synchronized void clearTypeInfo() {
        typeInfo = null;
    }

    public synchronized SummaryStore getGenericSsi() {
        if (genericSsi == null) {
            // The monitor is reentrant, so a nested call from the same thread during the analysis
            // reaches this flag and throws instead of recursing. Other threads wait on the
            // monitor.
            if (computingGenericSsi) {
                throw new IllegalStateException("Infinitely recursive calls to getGenericSsi");
            } else {
                this.computingGenericSsi = true;
            }

            try {
                genericSsi = FlowAnalysis.analyze(new DefaultFlowBuilder(this, "Generic"), false, this.getSsa());
            } finally {
                // Cleared in finally, so a failed analysis leaves the guard off and the next call
                // can retry.
                this.computingGenericSsi = false;
            }
        }
        return genericSsi;
    }

    /**
     * true if getGenericSsi() is being computed right now.
     */
    public synchronized boolean isComputingGenericSsi() {
        return computingGenericSsi;
    }

    public synchronized boolean isPostProcessed() {
        return postProcessed;
    }

    public synchronized void postProcess() {
        // Runs at most once until invalidate resets the flag.
        if (postProcessed) {
            return;
        }
        try {
            checking = true;
            Graph ssa = getSsa();
            // With no SSA graph there is nothing to transform; the finally block still marks the
            // declaration as processed.
            if (ssa == null) {
                return;
            }
            // Passes run in stable mode unless the enclosing module's settings are lenient.
            boolean stableSsa = !getEnclosingModule().getSettings().isLenient();
            SsaTransform.runPasses(ssa, stableSsa);
        } finally {
            checking = false;
            // Set even when the transform throws, so a failed run is not retried until invalidate.
            postProcessed = true;
        }
    }

    /**
     * Removes the cached canonical-declaration, SSA-variable and variable-info attributes from the
     * node and every descendant; null children are skipped.
     */
    private static void clearNodeState(ProgramNode cur) {
        if (cur == null) {
            return;
        }
        cur.removeObjectAttribute(CanonicalResolver.canonicalDeclCache);
        cur.removeObjectAttribute(SsaTransform.ssaVarKey);
        cur.removeObjectAttribute(SsaVariable.varInfoFactory);
        for (int i = 0; i < cur.getChildCount(); i++) {
            clearNodeState(cur.getChild(i));
        }
    }

    /**
     * Call all of the list-holding elements and null out their lists.
     */
    public synchronized void markAsDone() {
        if (attrs.isDone()) {
            return;
        }
        // The visitor nulls the type-argument lists of the calls in this tree.
        accept(new ListClearVisitor(this), null);
        attrs.setDone(true);
        notifyChanged();
    }

    public synchronized void unmarkDone() {
        attrs.setDone(false);
        notifyChanged();
    }

    /**
     * Clear all cached analysis data.
     */
    public synchronized void invalidate() {
        // The SSA graph itself is kept; resetSsa clears it and then calls this.
        try {
            clearLiveVars();
            clearReachingDefsOpt();
            clearTypeInfo();
            clearDataflowInfo();
            clearReachingDefs();
            clearNodeState(this);
        } finally {
            // Done in finally, so the generic summary and the post-processing flag reset even if a
            // clear step throws.
            genericSsi = null;
            postProcessed = false;
        }
    }

    /**
     * Throw out current data and redo all analysis
     */
    public synchronized void refresh() {
        // Order matters. Ids are assigned on the cleared tree, post-processing builds and
        // transforms a new graph, and the generic summary is then computed over the transformed
        // graph.
        resetSsa();
        checkSsaInit();
        postProcess();
        getGenericSsi();
    }

    public synchronized boolean isConstant() {
        return attrs.isConstant();
    }

    public synchronized void setConstant(boolean val) {
        attrs.setConstant(val);
        notifyChanged();
    }

    public synchronized void checkSsaInit() {
        // NodeIdAssigner returns true only when it assigned or reassigned some id, and only then
        // is a change sent.
        if ((Boolean) new NodeIdAssigner(this).visit(this, (Void) null)) {
            notifyChanged();
        }
    }

    /**
     * Starts a session of changes; change notifications are deferred until endSession().
     */
    public void beginSession() {
        // Sessions do not nest; the asserts catch a second begin or a leftover dirty mark.
        assert !inSession;
        assert !dirty;
        inSession = true;
        dirty = false;
    }

    public void endSession() {
        assert inSession;
        inSession = false;
        // All changes made during the session lead to a single flush here.
        if (dirty) {
            flushDirty();
        }
        dirty = false;
    }

    /**
     * Notify the cache manager that the contents of this node may have changed.
     */
    @Override
    public void notifyChanged() {
        // Inside a session a change only marks it dirty; outside one, each change flushes at once.
        if (inSession) {
            dirty = true;
        } else {
            flushDirty();
        }
    }

    private void flushDirty() {
        LazyNodeRef ref = attrs.getNodeRef();
        // Queuing needs the node reference from getDefUse to exist and be attached, with recompute
        // still allowed; otherwise nothing is queued.
        if (!noRecompute && ref != null && ref.isAttached()) {
            synchronized(ref) {
                CacheRegistry.addMethodAsync(this);
            }
        }
    }

    public boolean isNoRecompute() {
        return noRecompute;
    }


    /**
     * Disallow recompute.
     */
    public void setNoRecompute() {
        noRecompute = true;
    }

    public synchronized LazyNodeRef getDefUse() {
        // The reference is created once, and its creation itself counts as a change that may queue
        // the method.
        if (attrs.getNodeRef() == null) {
            attrs.setNodeRef(new LazyNodeRef(this));
            notifyChanged();
        }
        return attrs.getNodeRef();
    }

    public <N extends ProgramNode> Ref<N> wrapNode(N node) {
        // A negative index means no id yet, so ids are assigned first and the IndexRef gets a real
        // slot.
        if (node.getIndex() < 0) {
            this.checkSsaInit();
        }

        return new IndexRef<N>(node, getDefUse());
    }

    public synchronized ProgramNode getNodeById(int id) {
        // Ids are positions in the node list filled by NodeIdAssigner; an id outside that list
        // throws.
        return attrs.getNodes().get(id);
    }

    public Integer getNodeId() {
        return attrs.getNodeId();
    }

    public void registerSelf() {
        CacheRegistry.putMethod(attrs.getNodeId(), this);
    }

    /**
     * Loads a cached method by its id.
     *
     * @param id the method's node id
     */
    public static FunDecl fromCache(Integer id, String cache) {
        FunDecl fn = null;
        try {
            // Every failure, errors included, is logged and gives a null result; an out-of-memory
            // error is also passed to the analysis engine.
            fn = CacheRegistry.getMethod(id);
            if (fn == null) {
                LoggerHolder.getLogger().error("方法缓存反序列化丢失");
            }
        } catch (RuntimeException e) {
            LoggerHolder.getLogger().error("方法缓存反序列化失败", e);
        } catch (OutOfMemoryError e) {
            LoggerHolder.getLogger().error("方法缓存反序列化内存溢出", e);
            AnalysisEngine.getInstance().handleOutOfMemory(e);
        } catch (StackOverflowError e) {
            LoggerHolder.getLogger().error("方法缓存反序列化堆栈溢出", e);
        } catch (Throwable e) {
            LoggerHolder.getLogger().error("方法缓存反序列化异常", e);
        }

        return fn;
    }

    /**
     * Info common to the class. Write: Class-static info
     */
    public static void writeStatics(ObjectOutputStream out) throws IOException {
        // readStatics must read these in the same order: cache file, then the id counter.
        out.writeObject(cacheFile);
        out.writeObject(nextId);
    }

    /**
     * Info common to the class. Read: Class-static info
     */
    public static void readStatics(ObjectInputStream in) throws IOException, ClassNotFoundException {
        cacheFile = (File) in.readObject();
        nextId = (AtomicInteger) in.readObject();
    }

    public boolean isLibrary() {
        // Library status is just the LIBRARY modifier in the modifier set.
        return attrs.getModifierSet().hasAll(Modifier.LIBRARY);
    }

    public String validate() {
        FunDecl self = this;
        List exceptions = new LinkedList();
        TreeValidator tv = new TreeValidator(this, exceptions, self);

        StringBuffer sb = new StringBuffer();
        // The validator starts with this declaration's parent as the expected parent and collects
        // problems instead of throwing.
        accept(tv, getParent());

        if (getEnclosingModule() == null) {
            sb.append("FunDecl root not part of CompUnit");
            sb.append("\n///////////////////////////////");
        }
        for (Object o : exceptions) {
            Throwable t = (Throwable) o;
            sb.append("\n" + t.toString());
            StackTraceElement[] stack = t.getStackTrace();
            for (final StackTraceElement ste : stack) {
                sb.append("\n    " + ste.toString());
            }
            sb.append("\n///////////////////////////////");
        }
        // An empty string means no problem was found; otherwise the report ends with a separator
        // line.
        if (sb.length() > 0) {
            sb.append("////////////////////////" + "\n");
        }
        return sb.toString();
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * For debug disable cache.
     */
    public static void setCacheEnabled(boolean cacheEnabled) {
        FunDecl.cacheEnabled = cacheEnabled;
    }

    @Override
    protected void initFields() {
        attrs = new FunctionDeclData();
    }

    public FunctionDeclData getAttrs() {
        return attrs;
    }

    @Override
    public Ref getChildList() {
        // The child list is the lazily created node reference, so asking for it can send a change
        // notice.
        return getDefUse();
    }

    @Override
    public AstAttributes getInfo() {
        return getAttrs();
    }

    @Override
    public ProgramNode copyNode() {
        return initialize();
    }

    @Override
    public Object clone() {
        return initialize();
    }

    @Override
    public Language getSymbolNode() {
        // Resolves the descriptor on demand, as getDefaultFunMeta does.
        return getDefaultFunMeta();
    }
}
