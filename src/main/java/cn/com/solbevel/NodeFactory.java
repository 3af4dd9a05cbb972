/*
 * Creates each kind of flow node and summary edge, with one method per variant, and fills in the
 * defaults a variant omits, such as a null reason, an EXACT issue type, a fixed mask or
 * receiverCheck true. Each result passes through register, which hands it to edgeCache.intern when
 * a cache is set. Patterns go through cachePattern the same way. Because both caches are final and
 * null here, callers get the freshly built object. Every node built here except FlagTx receives
 * this factory as its first constructor argument.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class NodeFactory {

    /**
     * Being final and initialised to null, this makes register return each object exactly as
     * built.
     */
    private final Interner<ListElement> edgeCache = null;
    private final Interner<AbstractSourceLocation> patternCache = null;

    /**
     * Alias built from an assignment and a pair of path nodes; no reason or weight is passed.
     */
    public AliasTx createDirectedNode(FunctionDescriptor function, Assignment assignment, NullSafePair<PathNode> pair) {
        return register(new AliasTx(this, function, assignment, pair));
    }

    /**
     * Alias between two path nodes at a source location, with no reason or issue type;
     * createWeightedEdgeNode adds those.
     */
    public AliasTx createEdgeNode(FunctionDescriptor behavior, AbstractSourceLocation origin, PathNode target, PathNode destination) {
        return register(new AliasTx(this, behavior, origin, target, destination));
    }

    /**
     * Same ends as createEdgeNode, but yields a ScopedAliasTx that carries the reason and issue
     * type.
     */
    public AliasTx createWeightedEdgeNode(FunctionDescriptor behavior, AbstractSourceLocation origin, PathNode target, PathNode destination, Reason<? extends Rule> reason, IssueType weight) {
        return register(new ScopedAliasTx(this, behavior, origin, target, destination, reason, weight));
    }

    /**
     * Alias whose flow also carries an element list, built as a ListAliasTx.
     */
    public AliasTx createSequenceEdgeNode(FunctionDescriptor function, AbstractSourceLocation source, PathNode target, PathNode destination, ElementList list) {
        return register(new ListAliasTx(this, function, source, target, destination, list));
    }

    /**
     * Passes a null reason; pc may be null.
     */
    public AssignmentTx createOperationNode(FunctionDescriptor function, ProgramNode source, @Nullable PathNode pc, Expression sink, IssueType weight) {
        return register(new AssignmentTx(this, null, function, source, pc, sink, weight));
    }

    /**
     * Like createOperationNode, with the issue type fixed to IssueType.EXACT.
     */
    public AssignmentTx createOperationNodeDefault(FunctionDescriptor function, ProgramNode source, @Nullable PathNode pc, Expression sink) {
        return register(new AssignmentTx(this, null, function, source, pc, sink, IssueType.EXACT));
    }

    /**
     * Passes a null mask and receiverCheck true, alongside the caller's reason and issue type.
     */
    public AssignmentTx createTypedNode(FunctionDescriptor behavior, Reason<? extends Rule> reason, Statement source, @Nullable PathNode pc, Expression sink, IssueType weight) {
        return register(new AssignmentTx(this, reason, behavior, source, pc, sink, null, true, weight));
    }

    /**
     * The resulting OperationNode stores the children of source as inputs and those of sink as
     * outputs; mask is null and receiverCheck true.
     */
    public OperationNode createOperationExpression(FunctionDescriptor behavior, Reason<? extends Rule> reason, UnaryNode source, @Nullable PathNode pc, ResolvedType sink, IssueType weight) {
        return register(new OperationNode(this, reason, behavior, source, pc, sink, null, true, weight));
    }

    /**
     * No reason and an EXACT issue type, with the caller choosing mask and receiverCheck.
     */
    public AssignmentTx createPlainNode(FunctionDescriptor function, Statement source, @Nullable PathNode pc, Expression sink, SignedSet mask, boolean receiverCheck) {
        return register(new AssignmentTx(this, null, function, source, pc, sink, mask, receiverCheck, IssueType.EXACT));
    }

    /**
     * As createPlainNode, but the caller also supplies a reason.
     */
    public AssignmentTx createTypedPlainNode(FunctionDescriptor function, Reason<? extends Rule> reason, Statement source, @Nullable PathNode pc, Expression sink, SignedSet mask,
                                             boolean receiverCheck) {
        return register(new AssignmentTx(this, reason, function, source, pc, sink, mask, receiverCheck, IssueType.EXACT));
    }

    /**
     * MultiAliasTx with no mask or weight.
     */
    public MultiAliasTx createSequenceNode(FunctionDescriptor function, UnaryNode source, NullSafePair<PathNode> value) {
        return register(new MultiAliasTx(this, function, source, value));
    }

    /**
     * MultiAliasTx that carries a caller-supplied mask and issue type.
     */
    public MultiAliasTx createScheduledSequenceNode(FunctionDescriptor function, UnaryNode source, NullSafePair<PathNode> value, SignedSet mask,
                                                    IssueType weight) {
        return register(new MultiAliasTx(this, function, source, value, mask, weight));
    }

    /**
     * ReferenceTx linking a referent to a receiver sink.
     */
    public ReferenceTx createLinkNode(Reason<? extends Rule> reason, FunctionDescriptor mu, AbstractSourceLocation source, FunDecl referent, ReceiverRef sink, SignedSet mask) {
        return register(new ReferenceTx(this, reason, mu, source, referent, sink, mask));
    }

    /**
     * Differs from createLinkNode only by an extra true argument to the ReferenceTx constructor.
     */
    public ReferenceTx createLinkNodeWithReverse(Reason<? extends Rule> reason, FunctionDescriptor mu, AbstractSourceLocation source, FunDecl referent, ReceiverRef sink, SignedSet mask) {
        return register(new ReferenceTx(this, reason, mu, source, referent, sink, mask, true));
    }

    /**
     * Uses the mask SignedSet.EMPTY2; ReadNode itself supplies receiverCheck true and
     * IssueType.EXACT.
     */
    public ReadNode createReadNode(Reason<? extends Rule> reason, FunctionDescriptor function, Expression source) {
        return register(new ReadNode(this, reason, function, source, SignedSet.EMPTY2));
    }

    /**
     * The source may be any ResolvedType, but only an Expression gives the read a target and
     * metadata.
     */
    public ReadNode createReadExpressionNode(Reason<? extends Rule> reason, FunctionDescriptor function, ResolvedType source, SignedSet mask) {
        return register(new ReadNode(this, reason, function, source, mask));
    }

    /**
     * retval may be null for a bare return, and the reason passed on is null.
     */
    public ReturnNode createReturnNode(FunctionDescriptor function, Statement source, @Nullable PathNode retval, Expression sink) {
        return register(new ReturnNode(this, function, source, retval, sink));
    }

    /**
     * Same as createReturnNode, but with a reason.
     */
    public ReturnNode createTypedReturnNode(FunctionDescriptor function, Statement source, PathNode retval, Expression sink, Reason<? extends Rule> reason) {
        return register(new ReturnNode(this, function, source, retval, sink, reason));
    }

    /**
     * Plain CallTx with its last flag false; ScaledNode passes true for the same flag.
     */
    public CallTx createBaseNode(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, AbstractSourceLocation sink) {
        return register(new CallTx(this, signature, mu, location, reason, source, sink, false));
    }

    /**
     * mask is null, so UnidirectionalEdge derives it from CallTx.signsOf(reason); receiverCheck is
     * true.
     */
    public UnidirectionalEdge createUnidirectionalEdge(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                       ReceiverRef source, AbstractSourceLocation sink) {
        return register(new UnidirectionalEdge(this, signature, mu, location, reason, source, sink, null, true));
    }

    /**
     * The caller supplies the mask, and a null mask still falls back to CallTx.signsOf(reason).
     */
    public UnidirectionalEdge createUnidirectionalEdgeWithKey(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                              ReceiverRef source, AbstractSourceLocation sink, SignedSet mask) {
        return register(new UnidirectionalEdge(this, signature, mu, location, reason, source, sink, mask, true));
    }

    /**
     * Both mask and receiverCheck come from the caller.
     */
    public UnidirectionalEdge createUnidirectionalEdgeFull(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                           ReceiverRef source, AbstractSourceLocation sink, SignedSet mask, boolean receiverCheck) {
        return register(new UnidirectionalEdge(this, signature, mu, location, reason, source, sink, mask, receiverCheck));
    }

    /**
     * Null mask and receiverCheck true, through the eleven-argument constructor.
     */
    public BidirectionalEdge createBidirectionalEdge(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                     ReceiverRef source, ReceiverRef sink, AbstractSourceLocation pattern, ElementList list, boolean reversible) {
        return register(new BidirectionalEdge(this, signature, mu, location, reason, source, sink, pattern, list, reversible, null));
    }

    /**
     * The caller chooses receiverCheck, and the mask stays null.
     */
    public BidirectionalEdge createBidirectionalEdgeChecked(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                            ReceiverRef source, ReceiverRef sink, AbstractSourceLocation pattern, ElementList list, boolean reversible, boolean receiverCheck) {
        return register(new BidirectionalEdge(this, signature, mu, location, reason, source, sink, pattern, list, reversible, null, receiverCheck));
    }

    /**
     * The caller supplies both mask and receiverCheck.
     */
    public BidirectionalEdge createBidirectionalEdgeKeyed(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                          ReceiverRef source, ReceiverRef sink, AbstractSourceLocation pattern, ElementList list, boolean reversible, SignedSet mask, boolean receiverCheck) {
        return register(new BidirectionalEdge(this, signature, mu, location, reason, source, sink, pattern, list, reversible, mask, receiverCheck));
    }

    /**
     * The reason reaches the edge only when list is ElementList.getDefault(), and the edge is
     * always reversible.
     */
    public SubstitutedEdge createSubstitutedEdge(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason,
                                                 ReceiverRef source, ReceiverRef sink, AbstractSourceLocation pattern, ElementList list, ConstValue substitution) {
        return register(new SubstitutedEdge(this, signature, mu, location, reason, source, sink, pattern, list, substitution));
    }

    /**
     * The argument named mask becomes the ScaledNode's receiver filter and filter becomes its
     * bound. reason must be non-null because the node reads its rule.
     */
    public ScaledNode createScaledNode(ResolutionTarget signature, FunctionDescriptor mu, FunctionCall location, Reason<? extends Rule> reason, ReceiverRef source, AbstractSourceLocation pattern, RuleSetFilter mask, RuleEntry filter, IssueType weight) {
        return register(new ScaledNode(this, signature, mu, location, reason, source, pattern, mask, filter, weight));
    }

    /**
     * Same construction as createReadExpressionNode but typed for an Expression source, so the
     * read takes its target and metadata from it.
     */
    public ReadNode createReadNodeFromKey(Reason<? extends Rule> reason, FunctionDescriptor function, Expression source, SignedSet mask) {
        return register(new ReadNode(this, reason, function, source, mask));
    }

    /**
     * FlagTx is the one node built without a reference to this factory.
     */
    public FlagTx createPatternNode(FunctionDescriptor behavior, AbstractSourceLocation source, SignedSet mask) {
        return register(new FlagTx(behavior, source, mask));
    }

    /**
     * TaintCall over a receiver that carries a list of reasons rather than a single one.
     */
    public TaintCall createListNode(ResolutionTarget signature, FunctionDescriptor routine, FunctionCall location,
                                    ReceiverRef source, SignedSet mask, List<Reason<? extends Rule>> reasons) {
        return register(new TaintCall(this, signature, routine, location, source, mask, reasons));
    }

    /**
     * TaintStatementSource over an expression that carries a list of reasons.
     */
    public TaintStatementSource createKeyedListNode(FunctionDescriptor function, Expression source, SignedSet mask,
                                                    List<Reason<? extends Rule>> reasons) {
        return register(new TaintStatementSource(this, function, source, mask, reasons));
    }

    /**
     * Unchecked cast that relies on intern returning an object of the argument's type. With no
     * cache, the argument comes back as is.
     */
    private <T extends ListElement> T register(T created) {
        return edgeCache == null ? created : (T) edgeCache.intern(created);
    }

    /**
     * Patterns are interned apart from nodes, and with a null patternCache the given location is
     * returned unchanged.
     */
    public AbstractSourceLocation cachePattern(AbstractSourceLocation created) {
        return patternCache == null ? created : patternCache.intern(created);
    }

}
