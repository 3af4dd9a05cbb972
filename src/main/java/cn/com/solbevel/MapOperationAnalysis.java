/*
 * Models one map operation at a call site as a propagation task whose work is deferred. The
 * constructor only copies the call, callee and field-access parts. The first isChanged call reads
 * the operands through the solver in initPending, asks the subclass's isEligible and canAnalyze,
 * and only then runs doAnalyze. The outcome is cached in two flags, so later isChanged calls
 * neither repeat the analysis nor read the operands again. As a node source the task contributes
 * no nodes of its own.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A map operation at a call site, as a callee's field access models it. The map, key and value
 * operands are read at the call, and the subclass adds the definitions that the operation makes.
 * The analysis runs once, the first time the caller asks whether the task changed anything.
 */
public abstract class MapOperationAnalysis extends PropagationTask {
	/** The call site, the callee it resolves to, and the callee's method. */
	protected final FunctionCall block;
	protected final ResolutionTarget expression;
	protected final FunctionDescriptor target;
	protected final FlowBuilder options;
	protected final MapMethod rootValue;
	protected final ElementList scope;
	/** The map, key and value operands as the access names them. */
	protected final BaseState baseFactory;
	protected final BaseState valueFactory;
	protected final BaseState elementFactory;
	/** The map and key operands as they stand at this call. */
	protected BaseState oldFactory;
	protected BaseState wrapperFactory;
	/** The values that the map and the value operand resolve to; null when they resolve to none. */
	protected AccessPathRef mapValue;
	protected AccessPathRef wrapperValue;
	/** The map's receiver, and the value operand's receiver. */
	protected ReceiverRef pending;
	protected ReceiverRef pendingKey;
	/** The constant the map stands for, when it is anchored at a singleton or a static field. */
	protected @Nullable ConstValue pendingContext;
	private boolean analyzed;
	private boolean added;

	protected MapOperationAnalysis(ConstantPropagator analyzer, FunctionCall call, ResolutionTarget callee,
			boolean exclusive, FieldAccess access, FlowBuilder builder) throws ReceiverException {
		block = call;
		expression = callee;
		target = callee.getMethod();
		options = builder;
		rootValue = access.getFieldInfo();
		scope = access.getFrames();
		baseFactory = access.getTarget();
		valueFactory = access.getOwner();
		elementFactory = access.getValue();
	}

	/** Reads the operands at the call; runs before isEligible and canAnalyze. */
	protected void initPending() {
		AliasAnalyzer solver = options.getSolver();
		// Both operand states are taken at block, the call site, with the builder's solver; the
		// receivers, constant and access paths below are read from these states or from the value
		// operand directly.
		oldFactory = baseFactory.getState(block, solver);
		wrapperFactory = valueFactory.getState(block, solver);
		pending = oldFactory.getReceiver();
		pendingKey = elementFactory.getReceiver();
		// This must follow the assignment of oldFactory, since the constant is read from the map
		// operand's state as resolved through the callee.
		pendingContext = oldFactory.mapValue(expression);
		mapValue = oldFactory.getAccessPath(block, solver);
		wrapperValue = elementFactory.getAccessPath(block, solver);
	}

	protected abstract boolean isEligible();

	protected abstract boolean canAnalyze();

	protected abstract void doAnalyze() throws ReceiverException;

	protected abstract AccessMode getOpKind();

	/** The operand state that the operation stores or reads. */
	protected abstract BaseState getFactory();

	/** The field access that this operation makes along the given path of the map. */
	protected abstract FieldAccess createInfo(ElementPath operation, @Nullable Reason<MapMethod> reason);

	/** The edge of a definition this operation adds: the access's frames. */
	protected WeightedEdge createInfoView() {
		return new SimplePassThrough(scope);
	}

	/** Runs the analysis on the first call; true when it added definitions. */
	@Override
	public boolean isChanged() {
		if (!analyzed) {
			// The flag is set before any work, so a failed eligibility check or a thrown exception
			// still leaves the task analyzed, and it is never retried.
			analyzed = true;
			initPending();
			if (isEligible() && canAnalyze()) {
				try {
					doAnalyze();
					// added is set only when doAnalyze returns normally; a ReceiverException is
					// logged with the call and the map receiver and leaves the task reporting no
					// additions of its own.
					added = true;
				} catch (ReceiverException ex) {
					ProjectLogger.fine(20372, ex, new Object[]{block, pending});
				}
			}
		}
		// Once added is true it stays true, so every later call reports a change too; otherwise
		// the parent's own answer decides.
		return added || super.isChanged();
	}

	@Override
	protected List<PathChainNode> collect(NodeRef node) {
		// No nodes are collected at any node reference, so this task feeds nothing into the
		// solver's results.
		return Collections.emptyList();
	}

	@Override
	protected List<PathChainNode> combineResults(List<PathChainNode> args) {
		// The combined results are passed through unchanged.
		return args;
	}
}
