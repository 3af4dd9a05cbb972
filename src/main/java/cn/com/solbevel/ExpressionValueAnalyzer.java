/*
 * Computes the possible constant values of expressions in a function by tracing each expression
 * back to its source roots and reading a ConstValue off each root. Resolution starts in
 * resolveAllIn. It gets sources from sourcesOf, which is specialized here for literals, operators,
 * calls, fields, variables and graph nodes, and turns them into values with valuesOfSources.
 * Operators and recognized library calls fold their operands' values through applyOperator or
 * applyListOperator, then wrap the results back into VariableTarget roots via sourcesOfValues. The
 * shared unknown root stands for any value that cannot be decided, and sets above MAX_SET_SIZE
 * collapse into it.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExpressionValueAnalyzer extends DataFlowSolver {
  public static final ResultKey<SimpleConstraint> RESULT_KEY = new DefaultResultKey<>();
  /**
   * Hands a list definition the reference that its assignment makes, which its partial forms read
   * as their default.
   */
  static final VarAssigner<SimpleConstraint> registry = new VarAssigner<SimpleConstraint>() {
    @Override
    public void assign(SimpleConstraint constraint, NodeRef ref) {
      if (constraint instanceof ListFunctionDef) {
        ((ListFunctionDef) constraint).setResolved(ref);
      }
    }

    @Override
    public String name() {
      return "ExpressionValueAnalyzer.registry";
    }
  };

  public static ConstValue resolveValue(ResolvedType e) {
    return resolveValueMode(false, e);
  }

  public static ConstValue resolveValueIn(ResolvedType e, ElementPath contextPath) {
    return resolveValueModeIn(false, e, contextPath);
  }

  public static Set<ConstValue> resolveValueSet(ResolvedType e) {
    return resolveValueSetMode(false, e);
  }

  /**
   * The ignoreContext flag is forwarded as resolveAllIn's strict argument, with no context path.
   */
  public static Set<ConstValue> resolveValueSetFlag(ResolvedType e, boolean ignoreContext) {
    return resolveValueSetModeIn(false, e, null, ignoreContext);
  }

  public static Set<ConstValue> resolveValueSetIn(ResolvedType e, ElementPath contextPath, boolean strict) {
    return resolveValueSetModeIn(false, e, contextPath, strict);
  }

  /**
   * Picks the root's precise analyzer when precise is true and its default one otherwise, then
   * delegates; the other static helpers do the same with precise false or as given.
   */
  public static ConstValue resolveValueMode(boolean precise, ResolvedType e) {
    ExpressionValueAnalyzer analyzer = (precise ? e.getRoot().getPreciseAnalyzer() : e.getRoot().getDefaultAnalyzer());
    return analyzer.resolveSingle(e);
  }

  public static ConstValue resolveValueModeIn(boolean precise, ResolvedType e, ElementPath contextPath) {
    ExpressionValueAnalyzer analyzer = (precise ? e.getRoot().getPreciseAnalyzer() : e.getRoot().getDefaultAnalyzer());
    return analyzer.resolveSingleIn(e, contextPath);
  }

  public static Set<ConstValue> resolveValueSetMode(boolean precise, ResolvedType e) {
    ExpressionValueAnalyzer analyzer = (precise ? e.getRoot().getPreciseAnalyzer() : e.getRoot().getDefaultAnalyzer());
    return analyzer.resolveAll(e);
  }

  public static Set<ConstValue> resolveValueSetModeFlag(boolean precise, ResolvedType e, boolean ignoreContext) {
    ExpressionValueAnalyzer analyzer = (precise ? e.getRoot().getPreciseAnalyzer() : e.getRoot().getDefaultAnalyzer());
    return analyzer.resolveAllIn(e, null, ignoreContext);
  }

  public static Set<ConstValue> resolveValueSetModeIn(boolean precise, ResolvedType e, ElementPath contextPath, boolean strict) {
    ExpressionValueAnalyzer analyzer = (precise ? e.getRoot().getPreciseAnalyzer() : e.getRoot().getDefaultAnalyzer());
    return analyzer.resolveAllIn(e, contextPath, strict);
  }

  /**
   * The first entry of the inherited entryList becomes the unknown root, so that list must be
   * non-empty and start with a RootNode when this constructor runs.
   */
  public ExpressionValueAnalyzer(SummaryStore summaries, FunDecl method, ConstantValueAnalysis constants) {
    super(summaries, method);
    this.provider = constants;
    this.cachedAnalyzer = null;
    this.unknown = (RootNode)entryList.get(0);
  }
  /**
   * Caps how many distinct values or sources are tracked; limitSources and sourcesOfValues replace
   * any larger set with the unknown root alone, keeping the work bounded.
   */
  private static final int MAX_SET_SIZE = 512;

  /**
   * Lazily builds one SingleValueContext sharing this analyzer's graph, context and provider, and
   * returns that same instance afterwards; synchronization keeps two concurrent first callers from
   * each building one.
   */
  @Override
  protected synchronized ExpressionValueAnalyzer getAnalyzer() {
    if(cachedAnalyzer==null) {
      cachedAnalyzer = new SingleValueContext(graph, context, provider);
    }
    return cachedAnalyzer;
  }

  @Override
  protected boolean isPrecise() {
    return false;
  }

  public ConstValue resolveSingle(ResolvedType e) {
    ConstValue v = resolveSingleIn(e, null);
    if(v!=null) {
      return v;
    }
    return v;
  }

  /**
   * Resolves in strict mode and accepts only a set of exactly one value; an undecidable result
   * (null) or several candidates, such as {1, 2}, both give null.
   */
  public ConstValue resolveSingleIn(ResolvedType e, ElementPath contextPath) {
    Set<ConstValue> values = resolveAllIn(e, contextPath, true);
    if(values!=null && values.size()==1) {
      ConstValue value = values.iterator().next();
      return value;
    }
    return null;
  }

  public Set<ConstValue> resolveAll(ResolvedType e) {
    return resolveAllIn(e, null, false);
  }

  /**
   * Strict mode returns null as soon as any candidate is unknown, including an array constant
   * holding an unknown element, so callers get either a fully known set or nothing. In non-strict
   * mode, while ConstantPropagation is active, every enum constant found adds its candidate set to
   * the result. The enums are gathered into a separate set first so that the result set is not
   * changed while it is being iterated.
   */
  public Set<ConstValue> resolveAllIn(ResolvedType e, ElementPath contextPath, boolean strict) {
    List<PathChainNode> sources = pickSources(e, contextPath);
    Set<ConstValue> values = valuesOfSources(sources);
    if(strict) {
      // any unknown value (or unknown array element) makes the result undecidable
      for(ConstValue vv : values) {
        if(vv instanceof ArrayConstant) {
          ArrayConstant array = (ArrayConstant)vv;
          if(array.getContents().contains(null)) {
            return null;
          }
        } else if(vv==null) {
          return null;
        }
      }
    } else if(ConstantPropagation.isActive()) {
      Set<EnumConstantValue> others = null;
      for(ConstValue vv : values) {
        if(vv instanceof EnumConstantValue) {
          if(others==null) {
            others = new LinkedHashSet<EnumConstantValue>();
          }
          EnumConstantValue value = (EnumConstantValue)vv;
          others.add(value);
        }
      }
      if(others!=null) {
        for(EnumConstantValue other : others) {
          // A null candidate set adds nothing for that enum value.
          Set<EnumConstantValue> candidates = other.getCandidates();
          if(candidates!=null) {
            values.addAll(candidates);
          }
        }
      }
    }
    return values;
  }

  private List<PathChainNode> pickSources(ResolvedType e, ElementPath contextPath) {
    // ElementPath.EMPTY counts as no context.
    boolean needsContext = contextPath!=null && contextPath!=ElementPath.EMPTY;
    List<PathChainNode> result;
    // With a real context path, the plain sources are re-mapped through a ResultWrapper for that
    // path; otherwise they are returned as found.
    if(needsContext) {
      ResultWrapper w = new ResultWrapper(this, contextPath);
      List<PathChainNode> sources = sourcesOf(e);
      result = w.transformAll(sources);
    } else {
      result = sourcesOf(e);
    }
    return result;
  }
  /**
   * More than MAX_SET_SIZE sources, e.g. 600, are replaced by the single unknown root before the
   * inherited limiting runs.
   */
  @Override
  protected Collection<Fact> limitSources(List<PathChainNode> sources) {
    List<PathChainNode> newSources;
    if(sources.size()>MAX_SET_SIZE) {
      newSources = Arrays.asList(new PathChainNode[]{unknown});
      return super.limitSources(newSources);
    }
    return super.limitSources(sources);
  }

  /**
   * Supplies per-call result constraints; when null, sourcesOfCall goes straight to its own folds.
   */
  private final ConstantValueAnalysis provider;
  private SingleValueContext cachedAnalyzer;
  /**
   * Shared root for a value that cannot be known; valuesOfSource maps it to NO_VALUES.
   */
  protected final RootNode unknown;

  @Override
  protected RootNode createRoot() {
    return new AnalyzerRoot(this);
  }

  /**
   * A literal becomes one VariableTarget holding its value, or the unknown root when the literal
   * yields no ConstValue.
   */
  @Override
  protected List<PathChainNode> sourcesOfSymbol(LiteralExpression litExp) {
    ConstValue value = valueOfSymbol(litExp);
    RootNode target = (value==null) ? unknown : new VariableTarget(this, value);
    List<PathChainNode> result = Arrays.asList(new PathChainNode[]{target});
    return result;
  }
  /**
   * A reference taken to an array type node yields only the unknown value; any other node folds
   * its operand and optional alternate under its own operator with all function kinds set.
   */
  @Override
  protected List<PathChainNode> sourcesOfBinary(UnaryNode bina) {
    if(bina.getSymbol()==Operator.REF && bina.getOperand() instanceof ArrayTypeNode) {
      return sourcesOfValues(NO_VALUES);
    }
    return sourcesOfOperator(bina.getOperand(), bina.getAlternate(), bina.getSymbol());
  }
  private List<PathChainNode> sourcesOfOperator(ResolvedType left, ResolvedType right, Operator op) {
    return sourcesOfOperatorWith(left, right, op, FunctionKind.ALL);
  }

  /**
   * Relational operators on two operands first try a type-range fold: if every known value of one
   * side lies outside the full range of the other side's type, the answer holds whatever that side
   * holds. For a byte b, b < 200 has right values {200}; 200 exceeds 127, so the result is true.
   * When the right values cannot decide, the left values are tried with the operator mirrored, so
   * 200 > b is checked as b < 200. Otherwise values are combined pairwise through valuesOfPair.
   */
  private List<PathChainNode> sourcesOfOperatorWith(ResolvedType left, ResolvedType right, Operator op, BitSet kinds) {
    Set<ConstValue> values = null;
    List<PathChainNode> firstSet = sourcesFor(left);
    // A missing right operand leaves secondSet null, which valuesOfPair reads as applying the
    // operator to the first value alone.
    List<PathChainNode> secondSet = (right==null) ? null : sourcesFor(right);
    if(right!=null && isRangeEnabled() && (op==Operator.LESS_THAN || op==Operator.LESS_THAN_EQUAL || op==Operator.GREATER_THAN || op==Operator.GREATER_THAN_EQUAL)) {
      Boolean ret = null;
      Set<ConstValue> right2 = valuesOfSources(secondSet);
      // Only fully known, non-empty value sets take part, since one unknown value could lie inside
      // the range.
      if(!(right2.isEmpty()) && !right2.contains(null)) {
        ret = foldRangeComparison(right2, op, left.computeType(true));
      }

      if(ret==null) {
        Set<ConstValue> left2 = valuesOfSources(firstSet);
        if(!(left2.isEmpty()) && !left2.contains(null)) {
          TypeRef t = right.computeType(true);
          ret = foldRangeComparison(left2, mirrorOperator(op), t);
        }
      }
      if(ret!=null) {
        values = new HashSet<ConstValue>();
        values.add(new BooleanConstant(ret));
      }
    }
    if(values==null) {
      values = valuesOfPair(firstSet, secondSet, op, kinds);
    }
    List<PathChainNode> out = sourcesOfValues(values);
    return out;
  }

  /**
   * Swaps the direction so that a op b equals b mirror(op) a; the only caller passes one of the
   * four relational operators.
   */
  private Operator mirrorOperator(Operator op) {
    if(op==Operator.LESS_THAN) {
      return Operator.GREATER_THAN;
    } else if(op==Operator.LESS_THAN_EQUAL) {
      return Operator.GREATER_THAN_EQUAL;
    } else if(op==Operator.GREATER_THAN) {
      return Operator.LESS_THAN;
    } else if(op==Operator.GREATER_THAN_EQUAL) {
      return Operator.LESS_THAN_EQUAL;
    }
    return null;
  }

  /**
   * Overridable switch for the type-range fold in sourcesOfOperatorWith.
   */
  protected boolean isRangeEnabled() {
    return true;
  }
  static List<PathChainNode> sourcesOfTernary(ExpressionValueAnalyzer context, List<PathChainNode> firstSet, List<PathChainNode> secondSet, List<PathChainNode> thirdSet, BitSet kinds) {
    Set<ConstValue> values = context.valuesOfTernary(firstSet, secondSet, thirdSet, kinds);
    List<PathChainNode> out = context.sourcesOfValues(values);
    return out;
  }

  /**
   * Combines every base value with every index value and element value, a cartesian product,
   * through applyListOperator. A missing set is passed as absent rather than as an unknown value.
   * With both the index set and the element set missing, each base value contributes only the
   * unknown value null.
   */
  private Set<ConstValue> valuesOfTernary(List<PathChainNode> firstSet, List<PathChainNode> secondSet, List<PathChainNode> thirdSet, BitSet kinds) {
    Set<ConstValue> values = new HashSet<ConstValue>();
    for(Iterator<PathChainNode> k1=firstSet.iterator(); k1.hasNext();) {
      PathChainNode firstPath = k1.next();
      for(ConstValue firstValue : valuesOfSource(firstPath)) {
        if(secondSet==null) {
          if(thirdSet==null) {
            values.add(null);
          } else {
            for(Iterator<PathChainNode> k2=thirdSet.iterator(); k2.hasNext();) {
              PathChainNode thirdPath = k2.next();
              for(ConstValue thirdValue : valuesOfSource(thirdPath)) {
                ConstValue val = applyListOperator(firstValue, null, thirdValue, false, true, kinds);
                values.add(val);
              }
            }
          }
        } else {
          for(PathChainNode secondPath : secondSet) {
            for(ConstValue secondValue : valuesOfSource(secondPath)) {
              if(thirdSet==null) {
                ConstValue val = applyListOperator(firstValue, secondValue, null, true, false, kinds);
                values.add(val);
              } else {
                for(Iterator<PathChainNode> k3=thirdSet.iterator(); k3.hasNext();) {
                  PathChainNode thirdPath = k3.next();
                  for(ConstValue thirdValue : valuesOfSource(thirdPath)) {
                    ConstValue val = applyListOperator(firstValue, secondValue, thirdValue, true, true, kinds);
                    values.add(val);
                  }
                }
              }
            }
          }
        }
      }
    }
    return values;
  }

  /**
   * Models list add and remove on a known array constant, building a new ArrayConstant or
   * returning null when the outcome is unknown. Add appends when no index is used, or inserts at
   * an integer index from 0 to size inclusive: [a, b] at index 2 gives [a, b, x], and at index 3
   * gives null. Remove by element needs the element and every existing element known, and drops
   * the first equal entry. Remove by index accepts 0 to size-1. The element path is taken when
   * both are given.
   */
  private static ConstValue applyListOperator(ConstValue base, ConstValue index, ConstValue elem, boolean useIndex, boolean useElem, BitSet kinds) {
    if(!(base instanceof ArrayConstant)) {
      return null;
    }
    ArrayConstant array = (ArrayConstant)base;
    List<ConstValue> newContents;
    if(kinds.get(FunctionKind.LISTADD.ordinal())) {
      if(!useElem) {
        return null;
      }
      if(!useIndex) {
        List<ConstValue> oldContents = array.getContents();
        newContents = new ArrayList<ConstValue>(oldContents);
        newContents.add(elem);
      } else if(index instanceof IntegerConstant) {
        List<ConstValue> oldContents = array.getContents();
        int intIndex = ((IntegerConstant)index).intValue();
        if(intIndex<0 || intIndex>oldContents.size()) {
          return null;
        }
        newContents = new ArrayList<ConstValue>(oldContents);
        newContents.add(intIndex, elem);
      } else {
        return null;
      }
      array = new ArrayConstant(newContents);
      return array;
    } else if(kinds.get(FunctionKind.LISTREMOVE.ordinal())) {
      if(useElem) {
        if(elem==null) {
          return null;
  // if the elem value is not known, don't remove anything
        }
        List<ConstValue> oldContents = array.getContents();
        // An unknown element might equal the one being removed, so the result cannot be known.
        if(oldContents.contains((Object)null)) {
          return null;
        }
        newContents = new ArrayList<ConstValue>(oldContents);
        newContents.remove(elem);
      } else if(useIndex) {
        if(!(index instanceof IntegerConstant)) {
          return null;
        }
        List<ConstValue> oldContents = array.getContents();
        int intIndex = ((IntegerConstant)index).intValue();
        if(intIndex<0 || intIndex>=oldContents.size()) {
          return null;
        }
        newContents = new ArrayList<ConstValue>(oldContents);
        newContents.remove(intIndex);
      } else {
        return null;
      }
      array = new ArrayConstant(newContents);
      return array;
    }
    return null;
  }
  /**
   * Static entry for combining two source lists under function kinds alone, with no operator.
   */
  static List<PathChainNode> sourcesOfPair(ExpressionValueAnalyzer context, List<PathChainNode> firstSet, List<PathChainNode> secondSet, BitSet kinds) {
    Set<ConstValue> values = context.valuesOfPair(firstSet, secondSet, null, kinds);
    List<PathChainNode> out = context.sourcesOfValues(values);
    return out;
  }

  /**
   * Applies the operator to each pair of values, one from each side, so 2 left values and 3 right
   * values give up to 6 results, with duplicates collapsing in the set; with no second set, each
   * first value is applied alone.
   */
  private Set<ConstValue> valuesOfPair(List<PathChainNode> firstSet, List<PathChainNode> secondSet, Operator op, BitSet kinds) {
    Set<ConstValue> values = new HashSet<ConstValue>();
    for(Iterator<PathChainNode> k1=firstSet.iterator(); k1.hasNext();) {
      PathChainNode firstPath = k1.next();
      for(ConstValue firstValue : valuesOfSource(firstPath)) {
        if(secondSet==null) {
          ConstValue val = applyOperator(op, firstValue, null, kinds);
          values.add(val);
        } else {
          for(PathChainNode secondPath : secondSet) {
            for(ConstValue secondValue : valuesOfSource(secondPath)) {
              ConstValue val = applyOperator(op, firstValue, secondValue, kinds);
              values.add(val);
            }
          }
        }
      }
    }
    return values;
  }

  // decides a comparison against the other operand's type range, if all known values lie outside it
  private Boolean foldRangeComparison(Set<ConstValue> values, Operator op, TypeRef t) {
    // Bounds are the full range of the primitive type; any other type, such as a class type,
    // leaves the comparison undecided.
    Number min = null;
    Number max = null;
    if(t==TypeRef.BYTE || t==PrimitiveParamType.BYTE) {
      min = Byte.MIN_VALUE;
      max = Byte.MAX_VALUE;
    } else if(t==TypeRef.CHAR || t==PrimitiveParamType.CHAR) {
      min = 0;
      max = 65535;
    } else if(t==TypeRef.SHORT || t==PrimitiveParamType.SHORT) {
      min = Short.MIN_VALUE;
      max = Short.MAX_VALUE;
    } else if(t==TypeRef.INT || t==PrimitiveParamType.INT) {
      min = Integer.MIN_VALUE;
      max = Integer.MAX_VALUE;
    } else if(t==TypeRef.LONG || t==PrimitiveParamType.LONG) {
      min = Long.MIN_VALUE;
      max = Long.MAX_VALUE;
    } else if(t==TypeRef.FLOAT || t==PrimitiveParamType.FLOAT) {
      min = -Float.MAX_VALUE;
      max = Float.MAX_VALUE;
    } else if(t==TypeRef.DOUBLE ||  t==PrimitiveParamType.DOUBLE) {
      min = -Double.MAX_VALUE;
      max = Double.MAX_VALUE;
    } else {
      return null;
    }
    // Each rule needs every value beyond a bound: for an int t and values {-3000000000}, the first
    // test passes because the value is at most Integer.MIN_VALUE, so t < -3000000000 is false.
    if(op==Operator.LESS_THAN && allValuesSatisfy(values, min, Operator.LESS_THAN_EQUAL)) {
      return false;
    } else if(op==Operator.LESS_THAN_EQUAL && allValuesSatisfy(values, min, Operator.LESS_THAN)) {
      return false;
    } else if(op==Operator.LESS_THAN && allValuesSatisfy(values, max, Operator.GREATER_THAN)) {
      return true;
    } else if(op==Operator.LESS_THAN_EQUAL && allValuesSatisfy(values, max, Operator.GREATER_THAN)) {
      return true;
    } else if(op==Operator.GREATER_THAN && allValuesSatisfy(values, max, Operator.GREATER_THAN_EQUAL)) {
      return false;
    } else if(op==Operator.GREATER_THAN_EQUAL && allValuesSatisfy(values, max, Operator.GREATER_THAN)) {
      return false;
    } else if(op==Operator.GREATER_THAN && allValuesSatisfy(values, min, Operator.LESS_THAN)) {
      return true;
    } else if(op==Operator.GREATER_THAN_EQUAL && allValuesSatisfy(values, min, Operator.LESS_THAN)) {
      return true;
    } else {
      return null;
    }
  }

  /**
   * Integer constants compare as longs and floating-point ones as doubles; any other kind,
   * including an unknown null, fails the test, so no fold happens.
   */
  private boolean allValuesSatisfy(Set<ConstValue> values, Number num, Operator op) {
    for(ConstValue vv : values) {
      if(vv instanceof IntegerConstant) {
        IntegerConstant ic = (IntegerConstant)vv;
        if(op==Operator.LESS_THAN) {
          if(!(ic.longValue() < num.longValue())) {
            return false;
          }
        } else if(op==Operator.LESS_THAN_EQUAL) {
          if(!(ic.longValue() <= num.longValue())) {
            return false;
          }
        } else if(op==Operator.GREATER_THAN) {
          if(!(ic.longValue() > num.longValue())) {
            return false;
          }
        } else if(op==Operator.GREATER_THAN_EQUAL) {
          if(!(ic.longValue() >= num.longValue())) {
            return false;
          }
        }
      } else if(vv instanceof FloatingPointConstant){
        FloatingPointConstant fc = (FloatingPointConstant)vv;
        if(op==Operator.LESS_THAN) {
          if(!(fc.getValue() < num.doubleValue())) {
            return false;
          }
        } else if(op==Operator.LESS_THAN_EQUAL) {
          if(!(fc.getValue() <= num.doubleValue())) {
            return false;
          }
        } else if(op==Operator.GREATER_THAN) {
          if(!(fc.getValue() > num.doubleValue())) {
            return false;
          }
        } else if(op==Operator.GREATER_THAN_EQUAL) {
          if(!(fc.getValue() >= num.doubleValue())) {
            return false;
          }
        }
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * Tries the call's sources in a fixed order and returns from the first that applies: the
   * provider's result constraints, the array-initializer fold, ConstantPropagation's call values,
   * then the recognized library calls. The argument lists here hold the receiver first, so equals
   * and charAt read two operands and the parameterless length reads one. When nothing is known,
   * values stays null and sourcesOfValues yields the unknown root.
   */
  @Override
  protected List<PathChainNode> sourcesOfCall(FunctionCall call) {
    if(provider!=null) {
      List<SimpleConstraint> returns = provider.resultsFor(call);
      if(returns!=null) {
        List<PathChainNode> targets = new ArrayList<PathChainNode>();
        // Only property accesses and list definitions contribute targets; other constraint kinds
        // are dropped, so a list with none of those gives an empty target list.
        for(Iterator<SimpleConstraint> I = returns.iterator(); I.hasNext();) {
          SimpleConstraint rr = I.next();
          if(rr instanceof PropertyAccess) {
            PropertyAccess pp = CompareUtils.cast(rr);
            List<PathChainNode> values = pp.resolveValues(this);
            targets.addAll(values);
          } else if(rr instanceof ListFunctionDef) {
            ListFunctionDef lfd = CompareUtils.cast(rr);
            List<PathChainNode> values = lfd.resolve(this);
            targets.addAll(values);
          }
        }
        return targets;
      }
    }
    ConstValue fieldValue = foldFieldValue(call);
    if(fieldValue!=null) {
      RootNode target = new VariableTarget(this, fieldValue);
      List<PathChainNode> targets = Arrays.asList(new PathChainNode[]{target});
      return targets;
    }
    Set<ConstValue> values = null;
    ConstantPropagation propagation = ConstantPropagation.getInstance();
    if(propagation!=null) {
      values = valuesOfCall(call, propagation);
    }
    // equals is folded with no operator and the EQUALS kind, which applyOperator turns into an
    // EQUAL comparison.
    if(values==null && isEqualsCall(call)) {
      List<Expression> operands = call.getArguments();
      if(operands.size()==2) {
        Expression first = operands.get(0);
        Expression second = operands.get(1);
        List<PathChainNode> out = sourcesOfOperatorWith(first, second, null, FunctionKind.EQUALS.toBitSet());
        return out;
      }
    }
    // Property lookups fold only when the unique-properties flag is set; the key is operand 1 and,
    // in the two-parameter form, operand 2 is the default.
    if(values==null && isGetPropertyCall(call) && ScanConfig.getUniquePropertiesKeyFlag()) {
      List<Expression> operands = call.getArguments();
      if(operands.size()==2) {
        Expression op2 = operands.get(1);
        List<PathChainNode> out = sourcesOfOperatorWith(op2, null, null, FunctionKind.GETPROPERTY1.toBitSet());
        return out;
      }
      if(operands.size()==3) {
        Expression op2 = operands.get(1);
        Expression op3 = operands.get(2);
        List<PathChainNode> out = sourcesOfOperatorWith(op2, op3, null, FunctionKind.GETPROPERTY2.toBitSet());
        return out;
      }
    }
    // getClass yields one class literal per possible type of the receiver; with no known types,
    // values stays null and the later checks still run.
    if(values==null && isGetClassCall(call)) {
      List<Expression> operands = call.getArguments();
      if(operands.size()==1) {
        Expression op = operands.get(0);
        Set<TypeRef> types = op.getPossibleValues(true);
        if(types!=null && !types.isEmpty()) {
          values = new HashSet<ConstValue>();
          for(TypeRef type : types) {
            values.add(new ClassLiteralConstant(type));
          }

        }
      }
    }
    if(values==null && isStringLengthCall(call)) {
      List<Expression> operands = call.getArguments();
      if(operands.size()==1) {
        Expression op = operands.get(0);
        List<PathChainNode> out = sourcesOfOperatorWith(op, null, null, FunctionKind.STRINGLENGTH.toBitSet());
        return out;
      }
    }
    if(values==null && isCharAtCall(call)) {
      List<Expression> operands = call.getArguments();
      if(operands.size()==2) {
        Expression first = operands.get(0);
        Expression second = operands.get(1);
        List<PathChainNode> out = sourcesOfOperatorWith(first, second, null, FunctionKind.CHARAT.toBitSet());
        return out;
      }
    }
    List<PathChainNode> out = sourcesOfValues(values);
    return out;
  }
  /**
   * These call predicates resolve the callee first; a call whose function does not resolve never
   * matches.
   */
  private boolean isEqualsCall(FunctionCall call) {
    FunctionDescriptor md = call.resolveFunction();
    if(md==null) {
      return false;
    }
    return isEqualsMethod(md);
  }
  private boolean isGetPropertyCall(FunctionCall call) {
    FunctionDescriptor md = call.resolveFunction();
    if(md==null) {
      return false;
    }
    return isGetPropertyMethod(md);
  }
  private boolean isStringLengthCall(FunctionCall call) {
    FunctionDescriptor md = call.resolveFunction();
    if(md==null) {
      return false;
    }
    return isLengthMethod(md);
  }
  protected boolean isGetClassCall(FunctionCall call) {
    FunctionDescriptor md = call.resolveFunction();
    if(md==null) {
      return false;
    }
    return isGetClassMethod(md);
  }
  private boolean isCharAtCall(FunctionCall call) {
    FunctionDescriptor md = call.resolveFunction();
    if(md==null) {
      return false;
    }
    return isCharAtMethod(md);
  }
  /**
   * Matches a public charAt with one declared parameter whose owner's raw name is
   * java.lang.String.
   */
  private boolean isCharAtMethod(FunctionDescriptor md) {
    String name = md.getName();
    if(!"charAt".equals(name)) {
      return false;
    }
    if(!md.hasModifiers(Modifier.PUBLIC)) {
      return false;
    }
    List<TypeRef> paramTypes = paramTypesOf(md);
    if(paramTypes.size()!=1) {
      return false;
    }
    TypeMeta owner = md.getOwner();
    String classNm = nameOf(owner);
    return "java.lang.String".equals(classNm);
  }
  private boolean isLengthMethod(FunctionDescriptor md) {
    String name = md.getName();
    if(!"length".equals(name)) {
      return false;
    }
    if(!md.hasModifiers(Modifier.PUBLIC)) {
      return false;
    }
    List<TypeRef> paramTypes = paramTypesOf(md);
    if(paramTypes.size()!=0) {
      return false;
    }
    TypeMeta owner = md.getOwner();
    String classNm = nameOf(owner);
    return "java.lang.String".equals(classNm);
  }
  /**
   * Any public equals taking a single java.lang.Object parameter matches, whatever its declaring
   * class.
   */
  private boolean isEqualsMethod(FunctionDescriptor md) {
    String name = md.getName();
    if(!"equals".equals(name)) {
      return false;
    }
    if(!md.hasModifiers(Modifier.PUBLIC)) {
      return false;
    }
    List<TypeRef> types = paramTypesOf(md);
    if(types.size()!=1) {
      return false;
    }
    String type = typeNameOf(types.get(0));
    if(!"java.lang.Object".equals(type)) {
      return false;
    }
    return true;
  }
  /**
   * Matches public java.util.Properties.getProperty taking a String key, or a String key and a
   * String default.
   */
  private boolean isGetPropertyMethod(FunctionDescriptor md) {
    String name = md.getName();
    if(!"getProperty".equals(name)) {
      return false;
    }
    if(!md.hasModifiers(Modifier.PUBLIC)) {
      return false;
    }
    List<TypeRef> types = paramTypesOf(md);
    if(types.size()!=1 && types.size()!=2) {
      return false;
    }
    TypeMeta owner = md.getOwner();
    String classNm = nameOf(owner);
    if(!"java.util.Properties".equals(classNm)) {
      return false;
    }
    String type1 = typeNameOf(types.get(0));
    if(!"java.lang.String".equals(type1)) {
      return false;
    }
    if(types.size()==2) {
      String type2 = typeNameOf(types.get(1));
      if(!"java.lang.String".equals(type2)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Any public getClass with no parameters matches, whatever its owner.
   */
  private boolean isGetClassMethod(FunctionDescriptor md) {
    String name = md.getName();
    if(!"getClass".equals(name)) {
      return false;
    }
    if(!md.hasModifiers(Modifier.PUBLIC)) {
      return false;
    }
    List<TypeRef> types = paramTypesOf(md);
    if(types.size()!=0) {
      return false;
    }
    return true;
  }

  // declared parameter types, starting at the first real parameter
  private List<TypeRef> paramTypesOf(FunctionDescriptor md) {
    List<TypeRef> paramTypes = new ArrayList<TypeRef>();
    TypeRef[] types = md.getParamTypes();
    int firstNdx;
    try {
      firstNdx = ReceiverKind.indexOfKind(md, ReceiverKind.ofIndex(0));
    } catch(ReceiverException rr) {
      firstNdx = md.getParamTypes().length;
    }
    int ndx = firstNdx;
    while(ndx>-1 && ndx<types.length) {
      paramTypes.add(types[ndx]);
      ndx++;
    }
    return paramTypes;
  }

  public String nameOf(TypeMeta tt) {
    if(tt==null) {
      return null;
    }
    return tt.getRawName();
  }

  /**
   * Canonicalizes the type first; class types are named by their definition's raw name and other
   * types by toString.
   */
  public String typeNameOf(TypeRef ttt) {
    if(ttt==null) {
      return null;
    }
    TypeRef tt = ttt.getCanonical();
    String name;
    if(tt instanceof ClassType) {
      ClassType tt2 = (ClassType)tt;
      TypeMeta ownd = tt2.getDefinition();
      name = nameOf(ownd);
    } else {
      name = tt.toString();
    }
    return name;
  }

  /**
   * Overridable hook; a null result lets sourcesOfCall go on to its own folds.
   */
  protected Set<ConstValue> valuesOfCall(FunctionCall call, ConstantPropagation propagation) {
    return propagation.getCallValues(call);
  }
  /**
   * Folds a call named __array_init into an ArrayConstant of its arguments' single values, in
   * argument order; one undecidable argument makes the whole array unknown.
   */
  private ConstValue foldFieldValue(FunctionCall call) {
    if("__array_init".equals(call.getReferencedName())) {
      List<ConstValue> list = new ArrayList<ConstValue>();
      List<Expression> vals = call.getArguments();
      for(Expression val : vals) {
        ConstValue cval = resolveSingle(val);
        if(cval==null) {
          return null;
        }
        list.add(cval);
      }
      ArrayConstant array = new ArrayConstant(list);
      return array;
    }
    return null;
  }

  /**
   * Enum constants, annotation-bound fields and ordinary fields are handled in that order; an
   * ordinary field contributes both its traced definitions and any values recorded on the field
   * itself.
   */
  @Override
  protected List<PathChainNode> sourcesOfArgument(Expression exp) {
    if(exp instanceof FieldAccessExpr) {
      FieldAccessExpr fae = (FieldAccessExpr)exp;
      FieldMeta field = fae.getField();
      if(!(field instanceof UnknownType)) {
        TypeMeta owner = field.getOwner();
        // An enum constant field resolves to itself, named by owner type and field name. A Java
        // enum may also declare instance fields, which are not constants.
        if(owner.hasModifiers(Modifier.ENUM) && (!owner.getLanguage().isJava() || field.isStatic())) {
          Set<ConstValue> set = new HashSet<ConstValue>(1);
          set.add(new EnumConstantValue(TypeRef.of(owner), field.getMemberName()));
          List<PathChainNode> out = sourcesOfValues(set);
          return out;
        }
      }
      // A field with a class binding takes its values from valuesOfAnnotation instead of from its
      // definitions.
      ClassDescriptor annon = field.getBinding();
      if(annon!=null) {
        Set<ConstValue> values = valuesOfAnnotation(field, annon);
        List<PathChainNode> values2 = sourcesOfValues(values);
        return values2;
      }
      List<PathChainNode> out = new ArrayList<PathChainNode>();
      List<PathChainNode> references = super.sourcesOfArgument(exp);
      if(references!=null) {
        out.addAll(references);
      }
      Set<ConstValue> values;
      if((values = field.getTargets())!=null) {
        List<PathChainNode> values2 = sourcesOfValues(values);
        out.addAll(values2);
      }
      return out;
    } else if(exp instanceof VarNode) {
      VarNode varExp = (VarNode)exp;
      VariableDeclaration dd = varExp.getVarDecl();
      if(dd.isThis()) {
        return Arrays.asList((PathChainNode)unknown);
      }

      // Variables whose location comes from a macro skip the storage and static handling and go to
      // the inherited lookup.
      if(exp.getLocation().isFromMacro()) {
        // fall through to the default handling
      }
      else if(dd.getStorage()!=null) {
        Set<ConstValue> values = dd.getStorage().getImports();
        List<PathChainNode> out = sourcesOfValues(values);
        return out;
      } else if(dd.isStaticOrGlobal()) {
        List<PathChainNode> references = new ArrayList<PathChainNode>();
        references.addAll(super.sourcesOfArgument(exp));
        references.add(unknown);
        return references;
      }
    }
    return super.sourcesOfArgument(exp);
  }

  protected Set<ConstValue> valuesOfAnnotation(FieldMeta field, ClassDescriptor annon) {
    return annon.getImports();
  }

  /**
   * A function reference with resolved targets becomes one function-pointer constant per target.
   */
  @Override
  protected List<PathChainNode> sourcesOf(ResolvedType e) {
    if(e instanceof FunRefExpr && ((FunRefExpr)e).getFunMetas()!=null) {
      FunRefExpr mhe = (FunRefExpr)e;
      Set<ConstValue> values = new HashSet<ConstValue>(mhe.getFunMetas().size());
      for(FunctionDescriptor fd : mhe.getFunMetas()) {
        values.add(new FunctionPointerConstant(fd));
      }
      List<PathChainNode> out = sourcesOfValues(values);
      return out;
    }
    return super.sourcesOf(e);
  }
  /**
   * Array-holder nodes map to the whole entry list. A LocalSlot takes ConstantPropagation's field
   * values when they exist and otherwise falls through to the checks below. Property accesses and
   * list definitions resolve themselves against this analyzer.
   */
  @Override
  protected List<PathChainNode> sourcesOfNode(Constraint node, NodeRef ref) {
    if(node instanceof PathSegmentArrayHolder) {
      return entryList;
    } else if(node instanceof LocalSlot) {
      ConstantPropagation propagation = ConstantPropagation.getInstance();
      if(propagation!=null) {
        Set<ConstValue> values = valuesOfNode(node, propagation);
        if(values!=null) {
          List<PathChainNode> out = sourcesOfValues(values);
          return out;
        }
      }
    }
    if(node instanceof PropertyAccess) {
      PropertyAccess pp = CompareUtils.cast(node);
      List<PathChainNode> values = pp.resolveValues(this);
      return values;
    }
    if(node instanceof ListFunctionDef) {
      ListFunctionDef lfd = CompareUtils.cast(node);
      List<PathChainNode> values = lfd.resolve(this);
      return values;
    }
    return super.sourcesOfNode(node, ref);
  }

  /**
   * Looks up the slot's loc in ConstantPropagation's field values, and null means none are
   * recorded; the cast relies on the caller passing only LocalSlot nodes.
   */
  protected Set<ConstValue> valuesOfNode(Constraint node, ConstantPropagation propagation) {
    LocalSlot hl = (LocalSlot)node;
    Set<ConstValue> values = propagation.getFieldValues(hl.loc);
    if(values!=null) {
      return values;
    }
    return null;
  }
  // null, empty or oversized value sets map to the unknown root
  private List<PathChainNode> sourcesOfValues(Set<ConstValue> vlist) {
    if(vlist==null || vlist.isEmpty()) {
      return Arrays.asList((PathChainNode)unknown);
    }
    if(vlist.size()>MAX_SET_SIZE) {
      return Arrays.asList((PathChainNode)unknown);
    }
    // Filtering runs after the size check and may empty the set, which then maps to unknown as
    // well. Each null value becomes the unknown root and each known value its own VariableTarget,
    // so {1, null} gives two roots.
    ConstantPropagation propagation = ConstantPropagation.getInstance();
    if(propagation!=null) {
      vlist = propagation.filterValues(vlist);
    }
    if(vlist==null || vlist.isEmpty()) {
      return Arrays.asList((PathChainNode)unknown);
    }
    List<PathChainNode> out = new ArrayList<PathChainNode>();
    for(ConstValue val : vlist) {
      if(val==null) {
        out.add((PathChainNode)unknown);
      } else {
        RootNode node = new VariableTarget(this, val);
        out.add(node);
      }
    }
    return out;
  }
  /**
   * A one-element set holding null, the unknown value; it is shared and unmodifiable, so callers
   * copy it before adding to it.
   */
  private static final Set<ConstValue> NO_VALUES = Collections.unmodifiableSet(new HashSet<ConstValue>(Arrays.asList((ConstValue)null)));

  /**
   * Only a bare root, with empty input and output paths, can carry a value, and among those only a
   * VariableTarget does. The unknown, input and default roots, and any path-qualified source, give
   * the unknown value. An unrecognized root is reported and then treated as unknown.
   */
  private Set<ConstValue> valuesOfSource(PathChainNode tgt) {
    if(tgt.getOutputPath().size()==0 && tgt.getInputPath().size()==0) {
      if(tgt.getRoot().equals(unknown)) {
        return NO_VALUES;
      }
      if(tgt.getRoot() instanceof InputNode) {
        return NO_VALUES;
      }
      if(tgt.getRoot() instanceof DefaultNode) {
        return NO_VALUES;
      }
      if(tgt.getRoot() instanceof VariableTarget) {
        LinkedHashSet<ConstValue> set = new LinkedHashSet<ConstValue>();
        set.add(((VariableTarget)tgt.getRoot()).variable);
        return set;
      }
      CompareUtils.reportUnhandled(tgt.getRoot());
      return NO_VALUES;
    }
    return NO_VALUES;
  }

  /**
   * Unions each source's values in source order; duplicates collapse, so two sources both holding
   * 5 give {5}.
   */
  private Set<ConstValue> valuesOfSources(List<PathChainNode> sources) {
    Set<ConstValue> out = new LinkedHashSet<ConstValue>();
    for(Iterator<PathChainNode> I = sources.iterator(); I.hasNext();) {
      PathChainNode tgt = I.next();
      Set<ConstValue> vl = valuesOfSource(tgt);
      out.addAll(vl);
    }
    return out;
  }
  private static ConstValue applyOperator(Operator op, ConstValue cv1, ConstValue cv2, BitSet kinds) {
    // BottomConstant is checked before TopConstant and propagates as itself, while TopConstant yields
    // null, the ordinary unknown.
    if(cv1==BottomConstant.INSTANCE || cv2==BottomConstant.INSTANCE) {
      return BottomConstant.INSTANCE;
    }
    if(cv1==TopConstant.INSTANCE || cv2==TopConstant.INSTANCE) {
      return null;
    }
    // Function-kind folds come first and each one returns, so when a kind bit is set the operator
    // is ignored. LISTGET picks element i for an index in 0..size-1 and gives null otherwise.
    if(kinds.get(FunctionKind.LISTGET.ordinal())) {
      if(cv1 instanceof ArrayConstant && cv2 instanceof IntegerConstant) {
        ArrayConstant array = (ArrayConstant)cv1;
        int intIndex = ((IntegerConstant)cv2).intValue();
        if(intIndex>-1 && intIndex<array.size()) {
          List<ConstValue> elems = array.getContents();
          ConstValue elem = elems.get(intIndex);
          return elem;
        }
        return null;
      }
      return null;
    }
    if(kinds.get(FunctionKind.STRINGLENGTH.ordinal())) {
      if(cv1 instanceof StringConst) {
        StringConst scc = (StringConst)cv1;
        return new IntegerConstant(scc.getValue().length());
      }
      return null;
    }
    // Property lookups read the SkyContextHolder context's properties. A missing key gives a
    // NullConstant in the one-argument form, and the default value, or unknown, in the
    // two-argument form.
    if(kinds.get(FunctionKind.GETPROPERTY1.ordinal())) {
      if(cv1 instanceof StringConst) {
        StringConst scc = (StringConst)cv1;
        String propertyName = scc.getValue();
        String val = (String)SkyContextHolder.getSkyContext().getProperties().get(propertyName);
        return val==null ? new NullConstant() : new StringConst(val);
      }
      return null;
    }
    if(kinds.get(FunctionKind.GETPROPERTY2.ordinal())) {
      if(cv1 instanceof StringConst) {
        StringConst scc = (StringConst)cv1;
        String propertyName = scc.getValue();
        String val = (String)SkyContextHolder.getSkyContext().getProperties().get(propertyName);
        if(val==null) {
          if(cv2==null) {
            return null;
          }
          return cv2;
        }
        return new StringConst(val);
      }
      return null;
    }
    // charAt yields the character's code as an integer, so "abc" at index 0 gives 97; an index
    // outside the string gives null.
    if(kinds.get(FunctionKind.CHARAT.ordinal())) {
      if(cv1 instanceof StringConst && cv2 instanceof IntegerConstant) {
        StringConst scc = (StringConst)cv1;
        IntegerConstant icc = (IntegerConstant)cv2;
        String str = scc.getValue();
        int intIndex = icc.intValue();
        if(intIndex>-1 && intIndex<str.length()) {
          char charAt = str.charAt(intIndex);
          return new IntegerConstant(charAt);
        }
        return null;
      }
      return null;
    }
    // Operand kinds reduce to these flags. Booleans become 1 or 0, and integers also get a truth
    // value, so true and 1 both give intValue 1 and boolValue true. Floating point values,
    // function pointers and arrays other than for ARRAYLEN give null.
    int           intValue1 = 0;
    int           intValue2 = 0;
    boolean      boolValue1 = false;
    boolean      boolValue2 = false;
    boolean        isString = false;
    boolean     nullValue1 = false;
    boolean     nullValue2 = false;
    boolean     classValue = false;
    boolean      enumValue = false;
    boolean    symbolValue1 = false;
    boolean    symbolValue2 = false;
    if(cv1==null) {
      return null;
    }
    if(cv1 instanceof FloatingPointConstant) {
      return null;
    } else if(cv1 instanceof BooleanConstant) {
      BooleanConstant bc1 = (BooleanConstant)cv1;
      intValue1 = (boolValue1 = bc1.getValue()) ? 1 : 0;
    } else if(cv1 instanceof IntegerConstant) {
      IntegerConstant ic1 = (IntegerConstant)cv1;
      intValue1 = ic1.intValue();
      boolValue1 = (intValue1!=0);
    } else if(cv1 instanceof NullConstant) {
      nullValue1 = true;
    } else if(cv1 instanceof ClassLiteralConstant) {
      classValue = true;
    } else if(cv1 instanceof EnumConstantValue) {
      enumValue = true;
    } else if(cv1 instanceof FunctionPointerConstant) {
      return null;
    } else if(cv1 instanceof ArrayConstant) {
      // Array length is the only array operation folded here, and it is checked before the EQUALS
      // kind rewrites op.
      if(op==Operator.ARRAYLEN) {
        ArrayConstant array = (ArrayConstant)cv1;
        return new IntegerConstant(array.size());
      }
      return null;
    } else if(cv1 instanceof SymbolicConstant) {
      symbolValue1 = true;
    } else {
      assert cv1 instanceof StringConst : cv1.getClass();
      isString = true;
    }
    // An equals call arrives with no operator and is folded as EQUAL.
    if(kinds.get(FunctionKind.EQUALS.ordinal())) {
      op = Operator.EQUAL;
    }
    // Unary operators ignore the second value; binary ones need it known.
    if(op.isUnary()) {
      cv2 = null;
    } else {
      if(cv2==null) {
        return null;
      }

      if(cv2 instanceof FloatingPointConstant) {
        return null;
      } else if(cv2 instanceof BooleanConstant) {
        BooleanConstant bc2 = (BooleanConstant)cv2;
        intValue2 = (boolValue2 = bc2.getValue()) ? 1 : 0;
      } else if(cv2 instanceof IntegerConstant) {
        IntegerConstant ic2 = (IntegerConstant)cv2;
        intValue2 = ic2.intValue();
        boolValue2 = (intValue2!=0);
      } else if(cv2 instanceof NullConstant) {
        nullValue2 = true;
      } else if(cv2 instanceof ClassLiteralConstant) {
        classValue = true;
      } else if(cv2 instanceof EnumConstantValue) {
        enumValue = true;
      } else if(cv2 instanceof FunctionPointerConstant) {
        return null;
      } else if(cv2 instanceof ArrayConstant) {
        return null;
      } else if(cv2 instanceof SymbolicConstant) {
        symbolValue2 = true;
      } else {
        assert cv2 instanceof StringConst;
        isString = true;
      }
    }
    boolean isSymbolic = symbolValue1 || symbolValue2;
    if(isSymbolic==false) {
      ConstValue cval = null;
      // A null constant on either side only decides equality: == is true only when both sides are
      // null, and != is true when at least one is not; other operators stay unknown.
      if(nullValue2 || nullValue1) {
        if(op==Operator.EQUAL) {
          cval = new BooleanConstant(nullValue2 & nullValue1);
        }
        if(op==Operator.NOT_EQUAL) {
          cval = new BooleanConstant(!nullValue2 | !nullValue1);
        }
      } else if(classValue) {
        // Only two class literals are compared, by their literal types; a class literal paired
        // with another kind stays unknown.
        if(cv1 instanceof ClassLiteralConstant && cv2 instanceof ClassLiteralConstant) {
          ClassLiteralConstant cc1 = (ClassLiteralConstant)cv1;
          ClassLiteralConstant cc2 = (ClassLiteralConstant)cv2;
          boolean res = cc1.getLiteralType().equals(cc2.getLiteralType());
          if(op==Operator.EQUAL) {
            cval = new BooleanConstant(res);
          }
          if(op==Operator.NOT_EQUAL) {
            cval = new BooleanConstant(!res);
          }
        }
      } else if(enumValue) {
        // Enum values compare with equals; an enum paired with a non-enum value stays unknown.
        if(cv1 instanceof EnumConstantValue && cv2 instanceof EnumConstantValue) {
          boolean val = cv1.equals(cv2);
          if(op==Operator.EQUAL) {
            cval = new BooleanConstant(val);
          }
          if(op==Operator.NOT_EQUAL) {
            cval = new BooleanConstant(!val);
          }
        }
      } else if(isString && kinds.get(FunctionKind.EQUALS.ordinal())) {
        if(cv1 instanceof StringConst && cv2 instanceof StringConst) {
          boolean val = cv1.equals(cv2);
          cval = new BooleanConstant(val);
        }
      } else {
        // Integer arithmetic follows Java int semantics, so overflow wraps, and division or
        // remainder by zero stays unknown. ADD concatenates the two constants' string forms when
        // either side is a string.
        switch(op) {
        case ADD: if(isString) {
            String val = new StringBuilder().append(cv1.toString()).append(cv2.toString()).toString();
            cval = new StringConst(val);
          } else {
            cval = new IntegerConstant(intValue1+intValue2);
          }
          break;
        case SUBTRACT: cval = new IntegerConstant(intValue1-intValue2); break;
        case MULTIPLY: cval = new IntegerConstant(intValue1*intValue2); break;
        case DIVIDE: if(intValue2!=0) { cval = new IntegerConstant(intValue1/intValue2); } break;
        case MOD: if(intValue2!=0) { cval = new IntegerConstant(intValue1%intValue2); } break;
        case AND: cval = new IntegerConstant(intValue1&intValue2); break;
        case OR: cval = new IntegerConstant(intValue1|intValue2); break;
        case XOR: cval = new IntegerConstant(intValue1^intValue2); break;
        case LSHIFT: cval = new IntegerConstant(intValue1<<intValue2); break;
        case RSHIFT: cval = new IntegerConstant(intValue1>>intValue2); break;
        case BWRSHIFT: cval = new IntegerConstant(intValue1>>>intValue2); break;
        // Equality also compares truth values, so 2 == true has intValues 2 and 1 and is false.
        case EQUAL: if(!isString) { cval = new BooleanConstant((intValue1==intValue2) && (boolValue1==boolValue2)); } break;
        case NOT_EQUAL: if(!isString) { cval = new BooleanConstant((intValue1!=intValue2) || (boolValue1!=boolValue2)); } break;
        case LESS_THAN: cval = new BooleanConstant(intValue1<intValue2); break;
        case GREATER_THAN: cval = new BooleanConstant(intValue1>intValue2); break;
        case LESS_THAN_EQUAL: cval = new BooleanConstant(intValue1<=intValue2); break;
        case GREATER_THAN_EQUAL: cval = new BooleanConstant(intValue1>=intValue2); break;
        case BWCOMPLEMENT: cval = new IntegerConstant(~intValue1); break;
        // A reference to a string constant is the string itself; references to other values stay
        // unknown.
        case REF:
          if(cv1 instanceof StringConst) {
            cval = cv1;
            break;
          }
          break;
        case NOT: cval = new BooleanConstant(!boolValue1); break;
        }
      }
      return cval;
    } else if(symbolValue1 && symbolValue2 && op==Operator.EQUAL) {
      return new BooleanConstant(cv1.equals(cv2));
    } else if(symbolValue1 && symbolValue2 && op==Operator.NOT_EQUAL) {
      return new BooleanConstant(!cv1.equals(cv2));
    }
    SymbolicConstant scv = symbolValue1 ? (SymbolicConstant)cv1 : (SymbolicConstant)cv2;
    ProjectLogger.debug("Attempt to do arithmetic on a field tagged as a symbolic constant: " + scv.getName());
    return null;
  }

  /**
   * A literal's value is its getTypeSet result; callers read null as unknown.
   */
  public static ConstValue valueOfSymbol(LiteralExpression litExp) {
    return litExp.getTypeSet();
  }

  public static AnalysisTask createTask(FunDecl method) {
    return new ValueAnalysisTask(method);
  }

  private static boolean isBindingSupported(ClassDescriptor binding) {
    return false;
  }
}
