/*
 * Computes possible nullness for one function at a time inside the worklist framework.
 * visit(FunDecl) numbers the function's nodes, builds start and end NullStateMaps and passes them,
 * with this tracker, to a WorklistVisitor. The overridden StateTracker hooks then move the state:
 * setInitialState and enterBlock select it, node visits mark dereferences, null or zero
 * assignments and compares in it, and exitBlock and createStateMap pass it on. A condition
 * installs a SplitStateMap so its two successors get different facts. Conditions saved into
 * variables are remembered by variable number, so a later test of that variable refines the
 * original expression.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-function nullness tracking. It marks dereferences, compares against null or zero, and null
 * assignments, and splits state at conditions.
 */
public class NullPtrStateTracker extends StateTracker implements TimeoutListener {
  private final NullPtrAnalyzer reporter;

  /**
   * contextFor returns null for any DerefKind without an entry.
   */
  private final Map<DerefKind, RuleDescriptor> contexts;

  /** Current method. */
  private final FunctionDescriptor method;

  /** Current state. */
  private NullStateMap state;

  /** Current state (for branches). */
  private SplitStateMap branchSplitter;

  /** Exceeded timeout? */
  private boolean aborted = false;

  /**
   * Replaced at the start of each visit(FunDecl). recordBranch and lookupBranch use it, so they
   * need a function in progress.
   */
  private VariableNumbering nodeIndex;

  /**
   * Maps a variable's number to the condition last stored into it; a later store to the same
   * variable overwrites the record.
   */
  private Map<Integer, BranchRecord> branchResults = new HashMap<>();

  public NullPtrStateTracker(
      NullPtrAnalyzer reporter,
      Map<DerefKind, RuleDescriptor> contexts,
      FunctionDescriptor method) {
    this.reporter = reporter;
    this.contexts = contexts;
    this.method = method;
  }

  public RuleDescriptor contextFor(DerefKind kind) {
    return contexts.get(kind);
  }

  /**
   * Only sets a flag. The next block entry then throws ProcessingException, which
   * visit(FunctionNode) reports as a time limit.
   */
  @Override
  public void onTimeout() {
    this.aborted = true;
  }

  @Override
  public void enterBlock(BasicBlock m) {
    // Because the flag is checked only here, a timeout during a block's node visits takes effect
    // when the next block is entered.
    if (aborted) throw new ProcessingException(null);
    state.setBlock(m);
  }

  @Override
  public void exitBlock(BasicBlock m) {
    // A pending split sends branch states to the successors. Otherwise the block has at most one
    // successor, and the state is renamed to it.
    if (branchSplitter != null) {
      branchSplitter.propagateTo(m);
    } else {
      // Without assertions enabled, a block with several successors and no pending split renames
      // its state to the first successor only.
      assert m.getSuccs().size() <= 1;
      if (!m.getSuccs().isEmpty()) {
        state.renameBlock(m, m.getSuccs().get(0));
      }
    }
  }

  @Override
  public void setInitialState(State z) {
    // The hook's state must be a NullStateMap, or the cast throws. The splitter is cleared so that
    // a split from an earlier block does not reach this one.
    state = (NullStateMap) z;
    branchSplitter = null;
  }

  @Override
  public Resolver createStateMap() {
    // While a split is pending, the splitter itself is the resolver. Otherwise the state is copied
    // so that successors do not share it.
    return (branchSplitter != null
        ? branchSplitter
        : new SingleStateMap(state.copyState(), "NullPtr"));
  }

  public void reportControlFlow(ControlFlowPath br) {
    reporter.recordBranch(method, br);
  }

  @Override
  public Void visit(FunDecl ke, Void xc) {
    FunctionDescriptor act = ke.resolveFunMeta();
    // Functions already marked too complex are skipped. Running out of memory or time marks the
    // function instead of propagating, and the timeout is cancelled in every case.
    if (reporter.isTooComplex(act)) return null;

    // Only OutOfMemoryError and ProcessingException are caught. Any other throwable still cancels
    // the timeout in finally, but then propagates and skips finish.
    try {
      startTracking();
      this.nodeIndex = new VariableNumbering(ke);
      NullStateMap s0 = new NullStateMap(this, nodeIndex);
      NullStateMap sf = new NullStateMap(this, nodeIndex);
      new WorklistVisitor(this, "NullPtr").visit(ke.getReturnType(), s0, sf);
    } catch (OutOfMemoryError e) {
      reporter.markTooComplex(act, LimitKind.MEMORY);
    } catch (ProcessingException ee) {
      reporter.markTooComplex(act, LimitKind.TIME);
    } finally {
      stopTracking();
    }
    finish();
    return null;
  }

  private void startTracking() {
    TimeoutManager.schedule(this, reporter.getTimeout());
  }

  private void stopTracking() {
    TimeoutManager.cancel(this, true);
  }

  private void finish() {}

  private void recordBranch(
      ResolvedType node, Expression left, boolean inverse, boolean isInstance) {
    // Remembers that variable left holds a condition on node, keyed by the variable's number.
    // Targets without a number are ignored.
    Integer index = nodeIndex.numberOfNode(left);
    // A target with no number stores nothing, so a later test of it is not traced back.
    if (index != null) {
      branchResults.put(index, new BranchRecord(node, inverse, isInstance));
    }
  }

  private BranchRecord lookupBranch(ResolvedType node) {
    // Non-expression nodes and unnumbered expressions have no record, which ends the chain in
    // simplifyCondition.
    Integer index = node instanceof Expression ? nodeIndex.numberOfNode((Expression) node) : null;
    return (index != null ? branchResults.get(index) : null);
  }

  private void analyzeConditional(BinaryExpr kj) {
    ResolvedType k = kj.initialize();
    // The condition is visited before the split, so the dereferences and compares it marks are
    // already in the state the SplitStateMap is built from.
    k.accept(this, null);
    branchSplitter = new SplitStateMap(kj, state);
    boolean viaMacro = k.isMacroExpanded();
    ValueHolder<Boolean> valueHolder = new ValueHolder<>();
    // Stays false unless simplifyCondition follows a branch record, which sets it from that
    // record.
    ValueHolder<Boolean> holder2 = new ValueHolder<>(false);
    ResolvedType d = simplifyCondition(k, valueHolder, holder2);
    // When the condition reduces to nothing, the split is still installed but neither branch is
    // marked.
    if (d != null) {
      NullStateMap s0, s1;
      // s0 is the branch where d equals null or zero. For x == null that is the true branch, and
      // for x != null it is the false one. Through an instance-check record, only the other branch
      // is marked.
      if (valueHolder.getValue()) {
        s0 = branchSplitter.getBranchState(true);
        s1 = branchSplitter.getBranchState(false);
      } else {
        s0 = branchSplitter.getBranchState(false);
        s1 = branchSplitter.getBranchState(true);
      }
      // Example: for if (x != null) the holder is false, so s1 is the true branch and gets
      // markCompare(x, false), while the false branch gets markCompare(x, true).
      s1.markCompare(d, false, viaMacro);
      if (!holder2.getValue()) s0.markCompare(d, true, viaMacro);
    }
  }

  /**
   * Reduces a condition to the tested expression and whether the condition holds when it is null
   * or zero. For !(x != null) there are two negations, so the holder gets true and x is returned.
   * The result is null when nothing was stripped; NOT and boolean-constant compares alone do not
   * count.
   */
  private ResolvedType simplifyCondition(
      ResolvedType kn, ValueHolder<Boolean> curNegationHolder, ValueHolder<Boolean> branchHolder) {
    // Example: in a language without zero identity, n == 0 is not a null compare. constantBoolean
    // reads 0 as false, adds one negation and moves to n, but simplified stays false, so null is
    // returned unless a record follows.
    int negation = 0;
    boolean simplified = false;
    // strip comparisons against null/zero and boolean constants, counting negations
    simplify:
    while (kn instanceof UnaryNode) {
      UnaryNode kv = (UnaryNode) kn;
      switch (kv.getSymbol()) {
        // EQUAL adds no negation and goes on to look for a null, zero or boolean constant on
        // either side.
        case EQUAL:
          break;
        case NOT_EQUAL:
          ++negation;
          break;
        case NOT:
          ++negation;
          kn = kv.getOperand();
          continue simplify;
        default:
          break simplify;
      }
      // The alternate is tried first. For x == null the alternate is the null, so kn becomes x;
      // for null == x the operand test below applies.
      if (isZeroValue(kv.getAlternate())) {
        kn = kv.getOperand();
        simplified = true;
        continue simplify;
      }

      if (isZeroValue(kv.getOperand())) {
        kn = kv.getAlternate();
        simplified = true;
        continue simplify;
      }
      Boolean bv;

      // A compare with false flips the sense: b == false counts like !b, and b != false like b.
      if ((bv = constantBoolean(kv.getAlternate())) != null) {
        kn = kv.getOperand();
        if (!bv) ++negation;
        continue simplify;
      }

      if ((bv = constantBoolean(kv.getOperand())) != null) {
        kn = kv.getAlternate();
        if (!bv) ++negation;
        continue simplify;
      }
      // A comparison with no constant side, such as a == b, ends the stripping; any negations
      // counted so far still count.
      break simplify;
    }
    // follow values recorded for assigned conditions
    for (; kn != null; ) {
      // Follows conditions stored in variables, as in flag = (x == null); if (flag), back to x. A
      // record whose negated field is false adds one negation.
      BranchRecord br = lookupBranch(kn);
      if (br == null) break;
      kn = br.node;
      // Chains are followed. If flag2 holds flag1 and flag1 holds a test of x, a test of flag2
      // ends at x, counting one step per record.
      if (!br.negated) ++negation;
      simplified = true;
      if (branchHolder != null) branchHolder.setValue(br.resultFlag);
    }

    // An even count means the condition holds when the returned expression is null or zero; one
    // NOT or != makes it odd.
    curNegationHolder.setValue(negation % 2 == 0);
    return (simplified ? kn : null);
  }

  @Override
  public Void visit(PairNode kj, Void xc) {
    analyzeConditional(kj);
    return null;
  }

  @Override
  public Void visit(Link lj, Void xc) {
    analyzeConditional(lj);
    return null;
  }

  @Override
  public Void visit(UnaryNode kv, Void xc) {
    ValueHolder<Boolean> curNegation = new ValueHolder<>();
    ValueHolder<Boolean> ignored = new ValueHolder<>(false);
    ResolvedType d = simplifyCondition(kv, curNegation, ignored);
    // Conditions reached through an instance-check record are not marked as compares.
    if (d != null && !ignored.getValue()) {
      boolean curNegation1 = curNegation.getValue();
      state.markCompare(d, true, kv.isMacroExpanded());

      if (kv.getParent() instanceof Assignment
          && ((Assignment) kv.getParent()).getValue() == kv) {
        // remember the condition stored into the assigned target
        Expression left = ((Assignment) kv.getParent()).getTarget();
        // curNegation1 is true when the stored condition holds on null, as for flag = (x == null).
        recordBranch(d, left, curNegation1, false);
      }
    }
    // Reading an array's length dereferences the operand.
    if (kv.getSymbol() == Operator.ARRAYLEN) {
      state.markDeref(kv.getOperand());
    }
    return super.visit(kv, xc);
  }

  @Override
  public Void visit(Assignment ka, Void xc) {
    // The value is visited before the target, so its dereferences and compares are marked first.
    ka.getValue().accept(this, null);
    ka.getTarget().accept(this, null);
    // Assigning null or zero marks the target as possibly null, unless the value is itself
    // tracked.
    if (isZeroValue(ka.getValue())) {
      // Example: p = null marks p, while p = q is skipped because q is not a null or zero
      // constant.
      if (!state.isTracked(ka.getValue())) state.markAssign(ka.getTarget());
    }
    return null;
  }

  @Override
  public Void visit(FunctionCall kq, Void xc) {
    // super.visit runs first, so whatever it marks precedes the receiver dereference.
    Void v1 = super.visit(kq, xc);
    Language2 ctx = kq.getEnclosingModule().getLanguage();
    // The receiver deref is inferred only outside dynamic languages, and not for static languages
    // in strict mode. Every overload candidate must be an instance method; one static, constructor
    // or module candidate disables it.
    if (!ctx.isDynamic() && !(ctx.isStatic() && reporter.isStrict())) {
      List<FunctionDescriptor> candidates = kq.resolveOverloads();
      if (candidates != null) {
        boolean canDeref = true;
        for (FunctionDescriptor un : candidates) {
          // An empty candidate list leaves canDeref true, so the first argument is still marked.
          canDeref &= !un.isStaticOrTopLevel() && !un.isConstructor() && !un.isModuleFunction();
        }
        if (canDeref) {
          List<Expression> argument = kq.getArguments();
          if (!argument.isEmpty()) {
            // the receiver of an instance call is dereferenced
            state.markDeref(argument.get(0));
          }
        }
      }
    }
    if (ExpressionNames.isInstanceOfCall(kq.resolveFunction())) {
      // For v = instanceOfCall(x), the record for v has its instance flag set, so later tests of v
      // mark x on one branch only.
      if (kq.getParent() instanceof Assignment
          && ((Assignment) kq.getParent()).getValue() == kq) {
        Expression left = ((Assignment) kq.getParent()).getTarget();
        // Argument 0 is the tested value; it is stored under the assigned target with inverse
        // false.
        recordBranch(kq.getArgument(0), left, false, true);
      }
    }
    if (reporter.isStrict()) {
      throw new UnsupportedOperationException();
    }
    return v1;
  }

  @Override
  public Void visit(PointerType km, Void xc) {
    // For a value type, a REF parent, directly or above one binary expression, means no
    // dereference.
    boolean doUnwrap = true;
    // For a value type, the node itself or its binary-expression parent is checked for a REF
    // parent. Any other shape, or a non-value type, marks the pointed type as dereferenced.
    if (km.getResolvedType().isValueType()) {
      Expression ctn = km;
      if (ctn.getParent() instanceof BinaryNode) {
        ctn = (BinaryNode) ctn.getParent();
      }
      // taking a reference does not dereference
      doUnwrap =
          !(ctn.getParent() instanceof UnaryNode
              && ((UnaryNode) ctn.getParent()).getSymbol() == Operator.REF);
    }
    if (doUnwrap) {
      state.markDeref(km.getPointedType());
    }
    return super.visit(km, xc);
  }

  @Override
  public Void visit(CallNode kx, Void xc) {
    Void x = super.visit(kx, xc);
    if (reporter.isStrict()) {
      throw new UnsupportedOperationException();
    }
    return x;
  }

  @Override
  public Void visit(FieldAccessExpr ko, Void xc) {
    // Member access on a non-value type dereferences its base; the same holds for the two visitors
    // below.
    if (!ko.getResolvedType().isValueType()) {
      // Example: a.b marks a when the access's own resolved type is not a value type; a
      // value-typed access marks nothing.
      state.markDeref(ko.getReceiver());
    }
    return super.visit(ko, xc);
  }

  @Override
  public Void visit(ArrayTypeNode kc, Void xc) {
    if (!kc.getResolvedType().isValueType()) {
      state.markDeref(kc.getLeft());
    }
    return super.visit(kc, xc);
  }

  @Override
  public Void visit(IndexedAccess kq, Void xc) {
    if (!kq.getResolvedType().isValueType()) {
      state.markDeref(kq.getLeft());
    }
    return super.visit(kq, xc);
  }

  @Override
  public Void visit(Block kc, Void xc) {
    // Returns without visiting the block's contents.
    return null;
  }

  /** Whether the value is a null constant or, where the language allows it, zero. */
  private static boolean isZeroValue(ResolvedType kn) {
    ConstValue vv = kn.getTypeSet();
    if (vv instanceof NullConstant) return true;

    // Only languages with zero identity treat integer 0 as null; elsewhere p = 0 is not a null
    // assignment.
    if (kn.getEnclosingModule().getLanguage().isZeroIdentity()
        && vv instanceof IntegerConstant
        && ((IntegerConstant) vv).longValue() == 0) return true;

    return false;
  }

  /**
   * Gives the truth value of a boolean constant or of an integral integer constant, where nonzero
   * is true, and null for anything else.
   */
  private static Boolean constantBoolean(ResolvedType kn) {
    ConstValue vv = kn.getTypeSet();
    if (vv instanceof BooleanConstant) {
      return ((BooleanConstant) vv).getValue();
    }

    // Only integral types convert: 0 is false, and any other value, such as 5, is true.
    if (kn.getResolvedType().isIntegral() && vv instanceof IntegerConstant) {
      return ((IntegerConstant) vv).longValue() != 0;
    }
    return null;
  }
}
