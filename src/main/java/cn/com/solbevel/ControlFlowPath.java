/*
 * Models a null-check finding as a path from a start step to an end step, which create picks out
 * of a list of (event kind, node) pairs. The private constructor takes the dereferencing node of
 * that pair and derives from it the reported file, the dereferenced variable, the enclosing
 * function and a statement-kind label. It also turns both endpoints into PathLocation values.
 * Equality, hashing and identity ordering rest on the rule, the two endpoints and the start file.
 * collectFiles gathers the source locations of both endpoints and of the hint edges taken from the
 * PathRange.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class ControlFlowPath extends IdentifiedSymbol {

  /**
   * Rule the finding belongs to; it supplies the cost weight and the id used in ordering, and
   * takes part in equals and hashCode.
   */
  private final RuleDescriptor context;

  /** File of deref. node. */
  private final AbstractSourceLocation startLocation;
  /**
   * Symbol of the dereferenced variable, or null when findVariable finds none.
   */
  private final Language startVariable;

  /**
   * Function metadata resolved from the root of the dereferencing node.
   */
  private final FunctionDescriptor scope;

  /**
   * Labeled locations of the chosen start and end steps; both feed equals, hashCode and
   * compareIdentity.
   */
  private final PathLocation startPoint, endPoint;

  /**
   * Set to true by the constructor; it chooses between the superclass default cost and 1.
   */
  private final boolean enabled;

  /**
   * Hint edges from the PathRange, read only by collectFiles.
   */
  private final FluentList<FlowEdge> blocks;

  /**
   * stepsText holds the summary built by describeSteps until unregister passes it on and clears
   * it; description is the node label from describeNode.
   */
  private String stepsText, description;

  public String getDescription() {
    return description;
  }

  /**
   * Construct the path from its steps.
   *
   * @param steps Original path
   * @return New path, or null without start- or endpoint
   */
  public static ControlFlowPath create(
      RuleDescriptor context, List<Pair<NullEventKind, ResolvedType>> steps, PathRange range) {
    // The first step's kind selects one of three accepted shapes, and the list must be non-empty
    // because get(0) is called unconditionally. For example, for DEREFERENCE, DEREFERENCE, COMPARE
    // the start is the first step, the end is the COMPARE, and startDeref is true.
    boolean startDeref;
    Pair<NullEventKind, ResolvedType> start = null, end = null;
    // Find start and endpoint in path
    if (steps.get(0).getLeft() == NullEventKind.DEREFERENCE) {
      start = steps.get(0);
      startDeref = true;
      // Later dereferences are skipped; the first COMPARE closes the path.
      for (int i = 1; i < steps.size(); ++i) {
        Pair<NullEventKind, ResolvedType> z = steps.get(i);
        assert (z.getLeft() == NullEventKind.COMPARE || z.getLeft() == NullEventKind.DEREFERENCE)
            : z.getLeft();
        if (z.getLeft() == NullEventKind.COMPARE) {
          end = z;
          break;
        }
      }
      assert end != null : "No compare after leading deref in " + steps;
    } else if (steps.get(0).getLeft() == NullEventKind.ASSIGN) {
      start = steps.get(0);
      // A COMPARE between the assignment and the dereference is skipped; the DEREFERENCE must be
      // the final step.
      for (int i = 1; i < steps.size(); ++i) {
        Pair<NullEventKind, ResolvedType> z = steps.get(i);
        assert (z.getLeft() == NullEventKind.COMPARE || z.getLeft() == NullEventKind.DEREFERENCE)
            : z.getLeft();
        if (z.getLeft() == NullEventKind.DEREFERENCE) {
          end = z;
          assert i == steps.size() - 1 : "Non-terminal deref in " + steps;
          break;
        }
      }
      assert end != null : "No deref after leading assign in " + steps;
      startDeref = false;
    } else {
      assert steps.get(0).getLeft() == NullEventKind.COMPARE
          : "Unexpected start node in " + steps;
      // The loop starts at index 0, so start is replaced by each COMPARE it meets and ends as the
      // last one before the dereference; for COMPARE a, COMPARE b, DEREFERENCE c the path runs
      // from b to c.
      for (int i = 0; i < steps.size(); ++i) {
        Pair<NullEventKind, ResolvedType> z = steps.get(i);
        if (z.getLeft() == NullEventKind.COMPARE) start = z;
        else if (z.getLeft() == NullEventKind.DEREFERENCE) {
          end = z;
          assert i == steps.size() - 1 : "Non-terminal deref in " + steps;
          break;
        } else {
          assert false : "Unexpected node " + i + " in " + steps;
        }
      }
      assert start != null;
      assert end != null : "No deref after leading compare in " + steps;
      startDeref = false;
    }
    // With assertions disabled, a missing endpoint reaches this check instead of failing, and the
    // path is dropped by returning null.
    if (start == null || end == null) {
      return null; // Path without start- or endpoint, ignore
    }
    return new ControlFlowPath(context, range, startDeref, start, end);
  }

  /**
   * Construct the path.
   *
   * @param start start node
   * @param end end node
   */
  private ControlFlowPath(
      RuleDescriptor context,
      PathRange range,
      boolean startDeref,
      Pair<NullEventKind, ResolvedType> start,
      Pair<NullEventKind, ResolvedType> end) {
    super();
    this.context = context;

    // the dereferencing node of the path
    ResolvedType d = (startDeref ? start : end).getRight();
    this.startLocation = d.getLocation();
    this.startVariable = findVariable(d);

    this.scope = d.getRoot().resolveFunMeta();

    this.startPoint = toLocation(start);
    this.endPoint = toLocation(end);

    this.enabled = true;
    this.blocks = range.getHints();

    this.stepsText = describeSteps(start, end);
    this.description = describeNode(d);
  }

  /**
   * The first matching instanceof check wins. A node that is also an ResolvedType only gets a more
   * specific label when its case comes before the ResolvedType case. An exception or no match gives
   * the default label.
   */
  private String describeNode(ProgramNode an) {
    // Block cases also inspect the parent node to tell an if body from a loop body.
    String t = null;
    try {
      if (an instanceof FunctionCall) {
        t = "\u65b9\u6cd5\u8c03\u7528";
      } else if (an instanceof UnaryNode) {
        t = "\u8fd0\u7b97\u8868\u8fbe\u5f0f";
      } else if (an instanceof Block) {
        Block b = (Block) an;
        if (b.isFinally()) {
          t = "finally\u8bed\u53e5";
        } else if (b.isCatch()) {
          t = "catch\u8bed\u53e5";
        } else if (b.isSynchronized()) {
          t = "synchronized\u8bed\u53e5";
        } else if (b.isTry()) {
          t = "try\u8bed\u53e5";
        } else {
          ProgramNode left = b.getParent();
          if (left instanceof PairNode) {
            t = "if\u8bed\u53e5";
          } else if (left instanceof Link) {
            t = "\u5faa\u73af\u8bed\u53e5";
          } else {
            t = "\u8bed\u53e5";
          }
        }
      } else if (an instanceof CallNode) {
        t = "\u8fd4\u56de\u8bed\u53e5";
      } else if (an instanceof Assignment) {
        t = "\u8d4b\u503c\u8bed\u53e5";
      } else if (an instanceof VarNode) {
        t = "\u53d8\u91cf";
      } else if (an instanceof FieldAccessExpr) {
        t = "\u6210\u5458\u53d8\u91cf";
      } else if (an instanceof VariableDeclaration) {
        t = "\u53d8\u91cf";
      } else if (an instanceof ResolvedType) {
        t = "\u8868\u8fbe\u5f0f";
      } else if (an instanceof PairNode) {
        t = "if\u8bed\u53e5";
      } else if (an instanceof Link) {
        t = "\u5faa\u73af\u8bed\u53e5";
      } else if (an instanceof TryCatch) {
        t = "try\u8bed\u53e5";
      }
    } catch (Exception e) {
      // fall back to the default label below
    }
    if (StringUtils.isBlank(t)) {
      t = "\u8def\u5f84\u70b9";
    }
    return t;
  }

  /**
   * Hands the step summary to IdentifiedSymbol.registerDigest for this path, then clears the
   * field.
   */
  void unregister() {
    IdentifiedSymbol.registerDigest(this, stepsText);
    stepsText = null;
  }

  /**
   * Find the variable referenced by the node.
   *
   * @param d Dereferenced node
   * @return Variable
   */
  private static Language findVariable(ResolvedType d) {
    // Only NamedTyped nodes carry a type node; anything else yields null.
    if (!(d instanceof NamedTyped)) return null;
    Language n = ((NamedTyped) d).getTypeNode();
    // A VARIABLE-kind node is treated as a GlobalVarSymbol and replaced by the symbol of its
    // visible declaration, or by null if ExpressionNames finds none.
    if (n.getKind() == Kind.VARIABLE) {
      VariableDeclaration z = ExpressionNames.getVisibleSymbol(((GlobalVarSymbol) n).getDeclaration());
      n = (z != null ? z.getSymbolNode() : null);
    }
    return n;
  }

  /**
   * Summarize beginning/end path nodes.
   *
   * @param start Beginning
   * @param end Ending
   * @return Summary
   */
  private static String describeSteps(
      Pair<NullEventKind, ResolvedType> start, Pair<NullEventKind, ResolvedType> end) {
    // Each endpoint contributes KIND(function : node) followed by a space, so the result always
    // ends with a trailing space.
    StringBuilder sb = new StringBuilder();
    for (Pair<NullEventKind, ResolvedType> z : Arrays.asList(start, end)) {
      ResolvedType d = z.getRight();
      sb.append(z.getLeft().name());
      sb.append("(");
      sb.append(printExpression(d.getRoot().resolveFunMeta()));
      sb.append(" : ");
      sb.append(printNode(d));
      sb.append(")");
      sb.append(" ");
    }
    return sb.toString();
  }

  /**
   * Describe path node.
   *
   * @param o path node
   * @return Path node
   */
  private static PathLocation toLocation(Pair<NullEventKind, ResolvedType> o) {
    // The label is the event kind's description, a colon separator and the node's printed source;
    // the node's location becomes start and its stored location the end.
    NullEventKind k = o.getLeft();
    SourceLocation d = o.getRight().getLocation();
    String sourceText = new SourcePrinter(o.getRight()).toSource();
    String text = k.getDescription() + " : " + sourceText;
    return new PathLocation(text, d, o.getRight().getStoredLocation());
  }

  @Override
  public RuleDescriptor getDeclaration() {
    return context;
  }

  @Override
  @NotNull
  public String getKind() {
    return "controlflow";
  }

  @Override
  public HashObject getHashObj() {
    return null;
  }

  @Override
  public AbstractSourceLocation getSourceFile() {
    return startLocation;
  }

  /** Dereferenced variable. */
  @Override
  public Language getOuterSymbol() {
    return startVariable;
  }

  @Override
  public Language getSymbol() {
    return scope;
  }

  @Override
  public float getCost() {
    // Cost is taken directly from the rule's weight.
    return context.getWeight();
  }

  @Override
  public float getDefaultCost() {
    return enabled ? super.getDefaultCost() : 1;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    ControlFlowPath that = (ControlFlowPath) obj;

    if (!context.equals(that.context)) return false;
    if (!startPoint.equals(that.startPoint)) return false;
    if (!endPoint.equals(that.endPoint)) return false;
    // startLocation is not compared; equal endpoints are expected to imply the same file, and the
    // assertion checks this.
    assert startLocation.equals(that.startLocation);

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, so equal paths get equal hashes.
    int result = context.hashCode();
    result = 31 * result + startPoint.hashCode();
    result = 31 * result + endPoint.hashCode();
    return result;
  }

  @Override
  public int compareIdentity(@NotNull IdentifiedSymbol iw) {
    // The superclass comparison decides first; ties fall through to start file, rule id, start
    // point, then end point.
    int i = super.compareIdentity(iw);
    if (i != 0) return i;

    ControlFlowPath j = (ControlFlowPath) iw;
    i = startLocation.compareLocation(j.startLocation);
    if (i != 0) return i;
    i = context.getId().compareTo(j.context.getId());
    if (i != 0) return i;
    i = CompareUtils.compare(startPoint, j.startPoint, 1);
    if (i != 0) return i;
    i = CompareUtils.compare(endPoint, j.endPoint, 1);
    return i;
  }

  @Override
  public void collectFiles(Collection<AbstractSourceLocation> files) {
    // Collects the locations of both endpoints plus those of every hint edge.
    startPoint.collectPoints(files);
    endPoint.collectPoints(files);
    for (FlowEdge z : blocks) {
      z.collectPoints(files);
    }
  }
}
