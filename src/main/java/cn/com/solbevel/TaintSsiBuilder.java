/*
 * Builds the taint-flow constraints for the method being analyzed by a FunctionTaintAnalyzer. The
 * constructor runs buildConstraints once. That matches each rule family against the analyzed
 * context and fills valueEdges, fieldEdges, paramEntries and pendingConstraints, plus the
 * analyzer's sinkTaints and callResults. During solving, processMethod adds comparison and
 * bounded-increment transfers per block into pairsByMethod, and newSolver wraps the sink in a
 * GlobalDefRecorder that fills globalDefs. collectEmpty then seeds ParamFact and GlobalFact
 * actions, whose states land in sourceStates and sinkStates, while TaintSsiVisitor applies
 * pendingConstraints as it visits expressions.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.Nullable;

public class TaintSsiBuilder extends ConstPropConstraintBase<KeyedSourceTable, FlowBuilder> {
  /**
   * Keyed by a source node and each enclosing expression reached from it; each Quad holds the
   * reason, the rule's path, the path suffix beyond the source's own path, and the callee when the
   * source node itself is a call, else null.
   */
  public final KeyedMap<ResolvedType, Quad<Reason<SignedRule>, ElementPath, ElementPath, FunctionDescriptor>> valueEdges = new KeyedMap<>();
  /**
   * Each Quad holds the reason, the result filter from the rule's extra check, the rule's path,
   * and the callee of the node's parent when that parent is a call.
   */
  public final KeyedMap<ResolvedType, Quad<Reason<CheckedRule>, RuleSetFilter, ElementPath, FunctionDescriptor>> fieldEdges = new KeyedMap<>();
  /**
   * Filled from entry points and from structural entry rules; a parameter can gather several
   * entries.
   */
  public final KeyedMap<VariableDeclaration, Pair<Reason<SignedRule>, LocatedNode>> paramEntries = new KeyedMap<>();
  /**
   * Keyed by each factory's root procedure expression, so TaintSsiVisitor can look up and apply
   * the factories when it visits that expression.
   */
  final KeyedMap<Expression, AbstractCheckFactory> pendingConstraints = new KeyedMap<>();
  /**
   * Lists are appended to on each call and never cleared here; the LinkedHashMap keeps blocks in
   * the order they were first added.
   */
  final Map<BasicBlock, List<Pair<Location, AbstractTransfer>>> pairsByMethod = new LinkedHashMap<>();
  /**
   * Filled by GlobalDefRecorder during solving and read by collectEmpty, so only definitions
   * recorded before collectEmpty runs are seeded as GlobalFacts.
   */
  final KeyedMap<ClassDescriptor, Location> globalDefs = new KeyedMap<>();
  final FunctionTaintAnalyzer analyzer;

  public final Map<ParamFact, NodeRef> sourceStates = new LinkedHashMap<>();
  public final Map<GlobalFact, NodeRef> sinkStates = new LinkedHashMap<>();
  /**
   * These assigners write each seeded fact's resulting state into sourceStates and sinkStates.
   */
  private final VarAssigner<ParamFact> sourceFilter = new MappingVarAssigner<>(sourceStates);
  private final VarAssigner<GlobalFact> sinkFilter = new MappingVarAssigner<>(sinkStates);

  public TaintSsiBuilder(FunctionTaintAnalyzer analyzer) {
    super(analyzer.context, "Taint SSI Builder", analyzer.ruleIndex, analyzer.env);
    this.analyzer = analyzer;
    // Must run after analyzer is assigned, because buildConstraints reads this.analyzer
    // throughout.
    buildConstraints();
  }

  /**
   * The sink is wrapped first in GlobalDefRecorder, then in MergePass, and the FlowBuilder drives
   * that chain.
   */
  @Override
  public FlowBuilder newSolver(LoadSink<Location> sink) {
    return new FlowBuilder(
        analyzer, getSolver(),
        new MergePass(
            analyzer,
            new GlobalDefRecorder(this, sink)));
  }

  @Override
  protected DefinitionVisitor newVisitor(FlowBuilder flow) {
    return new TaintSsiVisitor(this, this, flow);
  }

  @Override
  public KeyedSourceTable newSummary(
      BlockStateMap<Map<Location, JoinState>> joinStates,
      BlockStateMap<Map<Location, ValueSlots>> valueSlots) {
    return new KeyedSourceTable(joinStates, valueSlots, slots);
  }

  /**
   * Each rule-family loop wraps each rule in a try that rethrows OutOfMemoryError and swallows any
   * other Throwable. A failing rule therefore drops only its own remaining pairs, and later rules
   * still run.
   */
  private void buildConstraints() {
    RuleRepository rules = RuleLoader.getRuleRepository();
    Block entry = analyzer.context.getReturnType();
    for (PairSignedRule sourceRule : rules.getKcSignedRules()) {
      try {
        PairRule matcher = sourceRule.getValue();
        if (matcher == null)
          continue;

        for (Pair pair : matcher.findPairs(entry)) {
          Triple triple = FunctionTaintAnalyzer.makeKeyTriple(pair, sourceRule);
          if (triple == null)
            continue;

          ResolvedType node = (ResolvedType) triple.getLeft();
          // A source that is the target of an assignment is being written, not read, so no edge
          // starts there.
          if (node.getParent() instanceof Assignment && node == ((Assignment) node.getParent()).getTarget())
            continue;

          // The callee is resolved once for the original source node and reused on every enclosing
          // level below.
          FunctionDescriptor summary = resolveSummary(node);
          if (analyzer.env.isEnabled()) {
            analyzer.env.log("Source " + node + " : " + triple.getMiddle() +
                AbstractRule.formatShortId(sourceRule) + " @ " + FunctionTaintAnalyzer.targetName(node));
          }

          // The source's own path, whose length later sets where each enclosing expression's extra
          // suffix starts.
          ElementPath depPath = ElementPath.EMPTY;

          if (node instanceof Expression) {
            PathNode pathNode = ((Expression) node).toPair();
            if (pathNode != null)
              depPath = pathNode.getPath();
          }

          // Record the edge on the source and on each enclosing expression,
          // keyed by the part of the path beyond the source's own path.
          ElementPath path = (ElementPath) triple.getMiddle();
          ElementPath depSuffix = ElementPath.EMPTY;
          // The climb stops at a non-expression parent, at a parent with no path, or when the
          // current node is a BinaryNode's right operand. The reason and rule path stay the same
          // on every level.
          while (true) {
            this.valueEdges.add(node, new Quad((Reason) triple.getRight(), path, depSuffix, summary));

            if ((node.getParent() instanceof Expression)) {
              // Only a left operand lets taint climb into the enclosing binary expression; a right
              // operand ends the chain.
              if (node.getParent() instanceof BinaryNode && (((BinaryNode) node.getParent()).getRight() == node))
                break;

              node = (ResolvedType) node.getParent();
              PathNode pathNode = ((Expression) node).toPair();
              if (pathNode == null)
                break;

              ElementPath currentPath = pathNode.getPath();
              // Example: a source path of length 1 and an enclosing path of length 3 give
              // currentPath.subpath(1) as the key for that level.
              depSuffix = currentPath.subpath(depPath.size());
            } else
              break;
          }
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }

    for (CleanseFunctionPairSignedRule checkRule : rules.getKhSignedRules()) {
      try {
        CleanseFunctionPairRule matcher = checkRule.getValue();
        if (matcher == null)
          continue;

        for (Pair pair : matcher.findPairs(entry)) {
          Triple triple = FunctionTaintAnalyzer.makeKeyTriple(pair, checkRule);
          if (triple == null)
            continue;

          ResolvedType node = (ResolvedType) triple.getLeft();
          ElementPath depPath = (ElementPath) triple.getMiddle();
          if (!(node instanceof Expression))
            continue;

          Expression expression = (Expression) CompareUtils.cast(node);
          // The callee is taken from the parent, the call that the checked expression sits in, or
          // null when the parent is not a call.
          FunctionDescriptor summary = resolveSummary(node.getParent());
          SourceCheckFactory check = new SourceCheckFactory(analyzer, expression, depPath,
              (Reason) triple.getRight(), summary);
          pendingConstraints.add(((AbstractCheckFactory) check).getRootProcedure(), check);
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }

    // Each entry point targets the parameter named by its out pin's receiver kind; an unresolvable
    // or out-of-range index skips that entry.
    for (OutsOnlyNode entryPoint : EntryPointAnalyzer.getEntryPoints(
        analyzer.method)) {
      Pair pair = Pair.of(
          FunctionTaintAnalyzer.entryReason(entryPoint,
              entryPoint.getPositive()), new EntryRuleNode(entryPoint, new ReceiverRef(entryPoint.getOutPin().toReceiverKind(), ElementPath.EMPTY), null));
      int paramIndex;
      try {
        paramIndex = ReceiverKind.indexOfKind(analyzer.method, entryPoint.getOutPin().toReceiverKind());
        // With an implicit receiver and the "real~call" tag, the parameter list holds an extra
        // leading slot, so a kind index of 0 maps to declaration 1.
        if (analyzer.context.getSignature().getOptions().hasImplicitReceiver() && analyzer.context.getTags().contains("real~call")) {
          paramIndex += 1;
        }
        // Example: two nested declarations and a shifted index of 2 are logged and skipped rather
        // than read past the list.
        if (paramIndex >= analyzer.context.getNestedDecls().size()) {
          analyzer.env.log(() -> "Index out of bound @Entry " + entryPoint.getOutPin() + " " + FunctionTaintAnalyzer.targetName(analyzer.context) +
              AbstractRule.formatShortId(entryPoint));
          continue;
        }
        VariableDeclaration param = analyzer.context.getNestedDecls().get(paramIndex);
        paramEntries.add(param, pair);
      } catch (ReceiverException e) {
        // With assertions enabled this throws; otherwise the entry is skipped without the log
        // below.
        assert false : "?? Couldn't find param decl?";
        continue;
      }
      analyzer.env.log(() -> "Entry " + entryPoint.getOutPin() + " " + FunctionTaintAnalyzer.targetName(analyzer.context) + AbstractRule.formatShortId(entryPoint));
    }

    // An EntrypointStructural rule puts its tags on each parameter that its coded rule finds, as an
    // EntryPoint rule does on the parameter it names.
    for (TypeMatcherSignedRule entryRule : rules.getJXSignedRules()) {
      try {
        for (VariableDeclaration param : entryRule.getValue().findTypes(analyzer.context)) {
          paramEntries.add(param, Pair.of(RuleReason.of(entryRule),
              new EntryRuleNode(entryRule, new ReceiverRef(ReceiverKind.ofVariable(param), ElementPath.EMPTY), null)));
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }

    for (WrappedPairSignedRule flowRule : rules.getKgSignedRules()) {
      try {
        WrappedPairRule matcher = flowRule.getValue();
        if (matcher == null)
          continue;

        // Each match yields a source endpoint and a sink endpoint, and both must produce a key
        // triple or the pair is dropped.
        for (NullSafePair endpoints : matcher.findPairs(entry)) {
          Triple sourceTriple = FunctionTaintAnalyzer.makeKeyTriple((Pair) endpoints.first, flowRule);
          Triple sinkTriple = FunctionTaintAnalyzer.makeKeyTriple((Pair) endpoints.second, flowRule);
          if (sourceTriple != null && sinkTriple != null) {
            ResolvedType source = (ResolvedType) sourceTriple.getLeft();
            ResolvedType sinkArg = (ResolvedType) sinkTriple.getLeft();
            // A sink must be an expression or a call; any other node is logged at fine level and
            // skipped.
            if (!(sinkArg instanceof Expression) && !(sinkArg instanceof FunctionCall)) {
              ProjectLogger.fine(20369, AbstractRule.nameOrUnknown(flowRule), new SourcePrinter(sinkArg).toSource());
              continue;
            }

            // A flow from a node to itself under an equal reason adds nothing, so it is dropped.
            if (source == sinkArg &&
                ((Reason) sourceTriple.getRight()).equals(sinkTriple.getRight()))
              continue;

            // A call sink is its own callee site, while an expression sink uses its parent.
            FunctionDescriptor summary = resolveSummary(
                (sinkArg instanceof FunctionCall
                    ? sinkArg
                    : sinkArg.getParent()));

            // The sink's reason is passed first and the source's second.
            Reason reason = FunctionTaintAnalyzer.mergeEu(
                (Reason) sinkTriple.getRight(),
                (Reason) sourceTriple.getRight());
            // Call sinks become a TaintTransfer in the analyzer's sinkTaints, with a THIS receiver
            // at the sink path. Expression sinks become a DerefCheckFactory applied through
            // pendingConstraints.
            if (sinkArg instanceof FunctionCall) {
              ReceiverRef receiver = new ReceiverRef(
                  ReceiverKind.THIS,
                  (ElementPath) sinkTriple.getMiddle());
              TaintTransfer transfer = new TaintTransfer(
                  analyzer,
                  source,
                  (ElementPath) sourceTriple.getMiddle(),
                  sinkArg,
                  (ElementPath) sinkTriple.getMiddle(),
                  reason,
                  receiver,
                  null, summary);

              analyzer.sinkTaints.add((FunctionCall) sinkArg, transfer);
            } else {
              Expression sinkExpr = (Expression) CompareUtils.cast(sinkArg);
              DerefCheckFactory check = new DerefCheckFactory(analyzer,
                  source,
                  sinkExpr,
                  (ElementPath) sourceTriple.getMiddle(),
                  (ElementPath) sinkTriple.getMiddle(),
                  reason, summary);
              pendingConstraints.add(((AbstractCheckFactory) check).getRootProcedure(), check);
            }
          }
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }

    for (PairResolverSignedRule cleanseRule : rules.getJWSignedRules()) {
      try {
        PairResolverBase resolver = cleanseRule.getValue();
        if (resolver == null)
          continue;

        for (Pair pair : resolver.resolvePairs(entry)) {
          Triple triple = FunctionTaintAnalyzer.makeKeyTriple(pair, cleanseRule);
          if (triple == null)
            continue;

          ResolvedType node = (ResolvedType) triple.getLeft();
          // Only expressions and calls can be cleansed; other matched nodes are skipped.
          if (!(node instanceof Expression) && !(node instanceof FunctionCall))
            continue;

          Reason right = (Reason) triple.getRight();
          if (node instanceof FunctionCall) {
            FunctionCall callSite = (FunctionCall) CompareUtils.cast(node);
            ReceiverRef receiver = new ReceiverRef(
                ReceiverKind.THIS,
                (ElementPath) triple.getMiddle());
            FunctionDescriptor summary =
                resolveSummary(node);
            MethodCleanseRule cleanse = new MethodCleanseRule(analyzer, receiver, callSite,
                right, receiver,
                null, summary);
            // Several rules matching one call site share a single cleanse rule: the first is
            // stored and each later one is merged into it.
            AbstractCleanseRule existing = analyzer.callResults.get(callSite);
            if (existing != null) {
              existing.mergeFrom(cleanse);
            } else {
              analyzer.callResults.put(callSite, cleanse);
            }
          } else {
            Expression expression = (Expression) CompareUtils.cast(node);
            FunctionDescriptor summary = resolveSummary(node.getParent());
            CleanseCheckFactory check = new CleanseCheckFactory(analyzer, expression,
                (ElementPath) triple.getMiddle(),
                right, summary);
            pendingConstraints.add(((AbstractCheckFactory) check).getRootProcedure(), check);
          }
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }

    for (PairResolverLocatorCheckedRule fieldRule : rules.getJZCheckedRules()) {
      try {
        PairResolverLocator matcher = fieldRule.getValue();
        if (matcher == null)
          continue;

        for (Pair pair : matcher.lookupPairs(entry)) {
          Triple triple = FunctionTaintAnalyzer.makeKeyTriple(pair, fieldRule);
          if (triple == null)
            continue;

          ResolvedType node = (ResolvedType) triple.getLeft();
          // Without an extra check the default filter applies; otherwise the check is evaluated
          // with null and true to build the filter.
          RuleSetFilter filter = ResultFilters.defaultFilter;
          Check match = fieldRule.getExtra();
          if (match != null)
            filter = ResultFilters.evaluate(match, null, true);
          FunctionDescriptor summary = resolveSummary(node.getParent());
          fieldEdges.add(node, new Quad((Reason) triple.getRight(), filter,
              (ElementPath) triple.getMiddle(), summary));
        }
      } catch (OutOfMemoryError e) {
        throw e;
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Returns the resolved callee for a call node and null for anything else, including a null node,
   * since instanceof is false on null.
   */
  @Nullable
  private FunctionDescriptor resolveSummary(ProgramNode node) {
    if (node instanceof FunctionCall) {
      return ((FunctionCall) CompareUtils.cast(node)).resolveFunction();
    }
    return null;
  }

  /**
   * When the method's language is enabled, this registers comparison transfers for the block's
   * guard and increment transfers for each assignment, then flushes the flow. Base processing
   * always runs afterwards, enabled or not.
   */
  @Override
  public void processMethod(FlowBuilder flow, BasicBlock block) {
    if (analyzer.method.getLanguage().isEnabled()) {
      collectMethodEdges(block, flow);

      for (Statement statement : block) {
        if (statement instanceof Assignment) {
          Assignment assignment = (Assignment) CompareUtils.cast(statement);
          addIncrementEdges(assignment.getTarget(), assignment.getValue(), flow);
        }
      }
      flow.flush();
    }
    super.processMethod(flow, block);
  }

  /**
   * Only relational guards produce edges, and each side is bounded by the other. For i < n, the
   * first call attaches transfers to n with bound i, and the second attaches them to i with bound
   * n. Equality and other operators add nothing. The list is created before any edge is added.
   */
  private void collectMethodEdges(BasicBlock block, PropagationContext context) {
    ResolvedType condition = findCallArgument(block);
    if (!(condition instanceof UnaryNode))
      return;

    UnaryNode comparison = (UnaryNode) CompareUtils.cast(condition);
    switch (comparison.getSymbol()) {
      case LESS_THAN:
      case GREATER_THAN:
      case LESS_THAN_EQUAL:
      case GREATER_THAN_EQUAL:
        List<Pair<Location, AbstractTransfer>> list = pairsByMethod.get(block);
        if (list == null) {
          list = new ArrayList<>();
          pairsByMethod.put(block, list);
        }
        addEdges(comparison, list, comparison.getOperand(), comparison.getAlternate(),
            context);
        addEdges(comparison, list, comparison.getAlternate(), comparison.getOperand(), context);
        break;
      default:
        // Nothing to do
        break;
    }
  }

  /**
   * Returns what branch.initialize() gives only when the block has exactly one predecessor, that
   * predecessor ends in a BinaryExpr, and its getFirstType is this block; otherwise null.
   */
  private ResolvedType findCallArgument(BasicBlock block) {
    if (block.getPreds().size() == 1) {
      BasicBlock pred = block.getPreds().get(0);
      if (pred.getLastInsn() instanceof BinaryExpr) {
        BinaryExpr branch = (BinaryExpr) CompareUtils.cast(pred.getLastInsn());
        if (branch.getFirstType() == block)
          return branch.initialize();
      }
    }
    return null;
  }

  /**
   * Descends through nested UnaryNode operands so each leaf gets its own transfers, and skips
   * ignored expressions and non-expression leaves. For each binding that visitAll reports, a
   * ComparisonTransfer is returned to the context. It is listed in the block's pairs only when the
   * binding has a declared access path.
   */
  private void addEdges(
      UnaryNode comparison, List<Pair<Location, AbstractTransfer>> list, ResolvedType bound,
      ResolvedType operand, PropagationContext context) {
    if (operand instanceof UnaryNode) {
      UnaryNode nested = (UnaryNode) CompareUtils.cast(operand);
      if (nested.getOperand() != null)
        addEdges(comparison, list, bound, nested.getOperand(), context);
      if (nested.getAlternate() != null)
        addEdges(comparison, list, bound, nested.getAlternate(), context);
    } else if (operand instanceof Expression) {
      Expression expression = (Expression) CompareUtils.cast(operand);
      if (ExpressionNames.isIgnored(expression))
        return;
      // The first element is the bounded expression's path and the second the bound's path, or
      // null when the bound is not an expression.
      NullSafePair<PathNode> bounds = new NullSafePair<>(
          expression.toPair(),
          (bound instanceof Expression ? ((Expression) bound).toPair() : null));
      context.visitAll(expression, (binding, useContext) -> {
        ComparisonTransfer transfer = new ComparisonTransfer(analyzer, comparison, bound, bounds,
            binding, useContext);
        AccessPathRef ref = binding.getDeclaredType();
        if (ref != null)
          list.add(Pair.of(ref.base, transfer));
        return transfer;
      });
    }
  }

  /**
   * Handles only updates of the form target = x + c or target = x - c, where c is an integer
   * constant on either side and x aliases the target. For each relational guard in the update's
   * block or in a block it dominates, a BoundedIncrement is created toward the side the variable
   * moves. All of these transfers go into the update block's list.
   */
  private void addIncrementEdges(
      Expression target, ResolvedType value, PropagationContext context) {
    if (!(value instanceof UnaryNode))
      return;

    UnaryNode update = (UnaryNode) CompareUtils.cast(value);
    Operator op = update.getSymbol();
    if (op != Operator.ADD && op != Operator.SUBTRACT)
      return;

    ConstValue constant = update.getAlternate().getTypeSet();
    ResolvedType other = update.getOperand();
    // When the right side is not constant, the left side is tried instead and the roles swap, so 1
    // + i is handled like i + 1.
    if (constant == null) {
      constant = other.getTypeSet();
      other = update.getAlternate();
    }
    if (!(constant instanceof IntegerConstant))
      return;

    IntegerConstant step = (IntegerConstant) CompareUtils.cast(constant);
    if (!(other instanceof Expression))
      return;

    AccessPathRef targetRef = context.getSolver().queryAlias(target);
    AccessPathRef otherRef = context.getSolver().queryAlias(
        (Expression) other);
    if (targetRef == null || otherRef == null || !targetRef.equals(otherRef))
      return;

    // Whether the variable grows with each update
    boolean increasing = (op == Operator.ADD
        ? (step.intValue() >= 0)
        : step.intValue() < 0);

    BasicBlock block = target.getEnclosingStatement().getBasicBlock();
    Graph blocks = block.getGraph();

    List<Pair<Location, AbstractTransfer>> list = pairsByMethod.get(block);
    if (list == null) {
      list = new ArrayList<>();
      pairsByMethod.put(block, list);
    }

    final List<Pair<Location, AbstractTransfer>> blockPairs = list;
    // Blocks are scanned over the whole graph, and only those equal to or dominated by the
    // update's block are considered.
    for (BasicBlock candidate : blocks) {
      if (candidate == block || candidate.isDominatedBy(block)) {
        ResolvedType condition = findCallArgument(candidate);
        if (!(condition instanceof UnaryNode))
          continue;

        UnaryNode comparison = (UnaryNode) CompareUtils.cast(condition);
        ResolvedType bound;
        switch (comparison.getSymbol()) {
          case LESS_THAN:
          case LESS_THAN_EQUAL:
            // For increasing i under i < n the bound is the right side n; decreasing i under 0 < i
            // takes the left side 0.
            bound = (increasing ? comparison.getAlternate() : comparison.getOperand());
            break;
          case GREATER_THAN:
          case GREATER_THAN_EQUAL:
            // For increasing i under n > i the bound is the left side n; decreasing i under i > 0
            // takes the right side 0.
            bound = (increasing ? comparison.getOperand() : comparison.getAlternate());
            break;
          default:
            continue;
        }
        NullSafePair<PathNode> bounds = new NullSafePair<>(
            target.toPair(),
            (bound instanceof Expression ? ((Expression) bound).toPair() : null));
        context.visitAll(target, (binding, useContext) -> {
          BoundedIncrement transfer = new BoundedIncrement(analyzer, target, bound, bounds,
              binding, useContext);
          AccessPathRef ref = binding.getDeclaredType();
          if (ref != null)
            blockPairs.add(Pair.of(ref.base, transfer));
          return transfer;
        });
      }
    }
  }

  /**
   * A null result means the location is not global, which makes GlobalDefRecorder skip it.
   */
  ClassDescriptor toGlobalKey(Location location) {
    if (location != null)
      return location.getScope();
    else
      return null;
  }

  /**
   * Parameter facts are seeded only for blocks that can return, and only for non-null parameters
   * whose type the analyzer does not exclude. Global facts are seeded for every recorded
   * definition location regardless of the block's exit type.
   */
  @Override
  public void collectEmpty(StoreSink sink, BasicBlock block) {
    super.collectEmpty(sink, block);
    if (block.getExitType() != ExitType.NONRETURNING) {
      for (VariableDeclaration param : analyzer.context.getNestedDecls()) {
        if (param != null &&
            !FunctionTaintAnalyzer.isExcluded(analyzer, param.getType())) {
          sink.assign(new FieldDescriptor(param), new ParamFact(this, param, block), sourceFilter);
        }
      }
    }

    for (Map.Entry entry : globalDefs.entries()) {
      for (Location location : (Collection<Location>) entry.getValue()) {
        sink.assign(location, new GlobalFact(this, (ClassDescriptor) entry.getKey(), block), sinkFilter);
      }
    }
  }

}
