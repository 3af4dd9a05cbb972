/*
 * Tracks access paths for the dataflow solver as a chain of nodes, each linked to its parent and
 * up to a root. Input and output paths are resolved against the parent when a node is built. A
 * node also carries its constraint and the nearest kill set. split refines a requested path
 * against the input path into the ExtractionResult a child is built from. dependsOn asks the
 * anchor whether a path was killed, and checkAcyclic rejects chains that repeat a segment.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * One link in a chain that starts at a RootNode. Each node holds resolved input and output paths,
 * an optional constraint and the nearest KillSet above it. Subclasses define equality, which
 * checkAcyclic relies on.
 */
public abstract class PathChainNode {

  /**
   * The solver resolves paths, gives path ids for the kill bits, and through its own context field
   * supplies the language used in resolution.
   */
  final DataFlowSolver context;

  /**
   * Stays null until setFact is called.
   */
  private Fact fact;

  /**
   * The parent node in the chain, or null for a root.
   */
  private final PathChainNode parent;

  private final RootNode root;

  /**
   * Stored after resolution, so these may be shorter than the paths passed in.
   */
  private final ElementPath inputPath;
  private final ElementPath outputPath;

  protected final PathConstraint constraint;
  /**
   * Null in roots, and in nodes built from an ExtractionResult unless they are themselves a
   * KillSet; dependsOn then finds no collision.
   */
  private final KillSet anchor;
  /**
   * Counts the chain length including this node: a root has depth 1, and each child adds one.
   */
  private final int depth;

  PathChainNode(DataFlowSolver context, PathChainNode parent, RootNode root, ElementPath inputPath,
        ElementPath outputPath,
        PathConstraint constraint, KillSet anchor) {
    this.context = context;
    fact = null;
    this.parent = parent;
    // With no root given, the node roots itself, so it must then be a RootNode or the cast fails.
    this.root = (RootNode) ((root != null) ? root : this);
    this.depth = (parent == null) ? 1 : parent.depth + 1;
    // Resolution uses the parent, since this node is still under construction.
    this.inputPath = context.resolvePath(
        context.context.getLanguage(), inputPath, parent);
    // Resolution may return a shorter path than requested. Such truncation is only counted, never
    // rejected.
    if (this.inputPath.size() < inputPath.size()) {
      Profiler.incrementCounter("Dataflow.limited.composition");
    }
    this.outputPath = context.resolvePath(
        context.context.getLanguage(), outputPath, parent);
    if (this.outputPath.size() < outputPath.size()) {
      Profiler.incrementCounter("Dataflow.limited.extraction");
    }
    this.constraint = constraint;
    // A KillSet anchors itself; any other node takes the anchor passed in, so dependsOn sees the
    // nearest kill set up the chain.
    this.anchor = (this instanceof KillSet) ? (KillSet) this : anchor;
  }

  PathChainNode(DataFlowSolver context, PathChainNode parent, RootNode root, ExtractionResult result) {
    this(context, parent, root, result.getInput(), result.getOutput(), result.getConstraint(),
        null);
  }

  /**
   * Copies the paths, constraint and anchor from the parent, for nodes such as AssignNode that
   * change only identity.
   */
  protected PathChainNode(DataFlowSolver context, PathChainNode parent) {
    this(context, parent, parent.root, parent.inputPath, parent.outputPath, parent.constraint,
        parent.anchor);
  }

  /**
   * The pair's left value replaces the input path and its right value replaces the constraint. The
   * output path and anchor are inherited.
   */
  protected PathChainNode(DataFlowSolver context, PathChainNode parent, Pair values) {
    this(context, parent, parent.root, (ElementPath) values.getLeft(),
        parent.outputPath, (PathConstraint) values.getRight(), parent.anchor);
  }

  /**
   * Construct a root node.
   */
  protected PathChainNode(DataFlowSolver context, PathConstraint initial) {
    this.context = context;
    fact = null;
    this.parent = null;
    // Only a RootNode subclass may use this constructor, or the cast throws ClassCastException.
    this.root = (RootNode) this;
    this.depth = 1;

    this.inputPath = ElementPath.EMPTY;
    this.outputPath = ElementPath.EMPTY;
    this.constraint = initial;
    this.anchor = null;
  }

  /**
   * This method detects cycles at construction-time.
   *
   * @throws cn.com.solbevel.ConflictException if the chain repeats itself
   */
  protected final void checkAcyclic() throws ConflictException {
    // Kill markers may repeat in a chain without being treated as a cycle.
    if (this instanceof KillMarker) {
      return;
    }
    // For each ancestor equal to this node, the two segments are compared pairwise upward.
    // Example: the chain upward is A, B, A, B; this A matches the second A, and B matches B, so A
    // B repeats and the node is rejected.
    for (PathChainNode node = parent; node != null; node = node.parent) {
      if (this.equals(node)) {
        PathChainNode n1 = this;
        PathChainNode n2 = node;
        // If n2 runs out at the root before n1 reaches the ancestor, no repeat is reported for
        // that ancestor.
        while ((n2 != null) && (n1 != node) && n1.equals(n2)) {
          n1 = n1.parent;
          n2 = n2.parent;
        }
        if (n1 == node) {
          // Throws the solver's shared CONFLICT instance, the same one split throws for
          // contradictions.
          throw DataFlowSolver.CONFLICT;
        }
      }
    }
  }

  public PathConstraint<?> getConstraint() {
    return constraint;
  }

  /**
   * Traverses up to the root and collects the nodes into the specified list.
   * @param out An initialized list instance, will be filled with chain entries.
   */
  public final void collectChain(List<PathChainNode> out) {
    // Recurses before adding, so out ends up root first and this node last; the recursion depth
    // equals getDepth.
    if (parent != null) {
      parent.collectChain(out);
    }
    out.add(this);
  }

  public final String dump() {
    // Example: a two-node chain dumps as the root, a newline, the child, then a newline.
    return render("\n");
  }

  public final String render(String joiner) {
    // Root first, with every entry followed by joiner, including the last one.
    String previous = (parent == null) ? "" : parent.render(joiner);
    return previous + this.toString() + joiner;
  }

  /**
   * True when the nearest kill set has killed chain, any of its prefixes, or a prefix with its
   * last index or name replaced by a wildcard. Example: for x[3] it checks x[3], x[any index],
   * then x.
   */
  public boolean dependsOn(ElementPath chain) {
    if (anchor != null) {
      ElementPath path = chain;
      // The loop ends only when ElementPath.parent yields the EMPTY instance itself, since this is
      // a reference comparison.
      while (path != ElementPath.EMPTY) {
        // The solver's id for the path picks its bit in the anchor's killed set.
        if (anchor.killed.get(context.idOf(path))) {
          // exact match, this is a collision.
          return true;
        }
        PathElement last = path.last();
        path = ElementPath.parent(path);
        if (last instanceof IndexElement) {
          ElementPath following = ElementPath.append(path, ElementPath.ANY_INDEX);
          if (anchor.killed.get(context.idOf(following))) {
            return true;
          }
        } else if (last instanceof NameElement || last == ElementPath.LAZY) {
          ElementPath following = ElementPath.append(path, ElementPath.ANY_NAME);
          if (anchor.killed.get(context.idOf(following))) {
            return true;
          }
        }
      }
      return false;
    } else {
      // no kill anchor, no collisions.
      return false;
    }
  }

  @Override
  public abstract String toString();

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object o);

  /**
   * Yields one triple per constraint entry, or a single triple of the node's own paths when there
   * is no constraint.
   */
  public Iterable<Triple<ElementPath, ElementPath, PersistentList>> triples() {
    // Each call to iterator builds a fresh TripleIterator, so the result can be iterated more than
    // once.
    return () -> new TripleIterator(this);
  }

  /**
   * Refines the tracked paths to the given path and restricts the constraint accordingly.
   *
   * @return The extraction result
   * @throws cn.com.solbevel.ConflictException
   *          if the refinement leads to a contradiction
   */
  protected ExtractionResult split(ElementPath pf) throws ConflictException {
    // A trailing REFERENCE is removed from the request and later recorded as a leading WILDCARD on
    // the remaining input.
    boolean isConsumed = false;
    if (pf.last() == ElementPath.REFERENCE) {
      isConsumed = true;
      pf = ElementPath.parent(pf);
    }

    // walk the common prefix of the input path and the requested path.
    ListIterator<PathElement> inputIter = inputPath.getElements().listIterator();
    ListIterator<PathElement> pathIter = pf.getElements().listIterator();

    // Stops at the shorter path. Elements normalizing to null go to handleMissingElement, which
    // may end the walk early, and a mismatch throws ConflictException.
    while (pathIter.hasNext() && inputIter.hasNext()) {

      // skipProtoSegments is handed the iterator, so it may consume more than one element in a
      // single round.
      PathElement left = context.skipProtoSegments(
          pathIter.next(), pathIter);
      PathElement right = context.skipProtoSegments(
          inputIter.next(), inputIter);

      // The walk breaks only when one side is null and isProtoWildcard agrees; otherwise a null
      // side just skips the comparison.
      if ((left == null || right == null) &&
          context.isProtoWildcard(left, pathIter)) {
        break;
      }

      // strict match.
      if ((left != null && right != null) && !left.matches(right)) {
        throw DataFlowSolver.CONFLICT;
      }
    }

    // the remaining elements of the input path.
    ElementPath previous = ElementPath.EMPTY;
    // Example with plain elements: input a.b and request a give remaining input b. Input a and
    // request a.b.c give an empty remainder, with b.c appended to the output path.
    if (isConsumed) {
      previous = ElementPath.append(previous, ElementPath.WILDCARD);
    }
    while (inputIter.hasNext()) {
      previous = ElementPath.append(previous, inputIter.next());
    }

    // append any trailing elements from the extraction path.
    ElementPath chain = ElementPath.EMPTY;
    while (pathIter.hasNext()) {
      PathElement next = pathIter.next();
      // A REFERENCE is allowed only as the last element of the request.
      assert (next != ElementPath.REFERENCE) : ("reference found in " + pf +
                          " of node " + this + " for function " + context.context);
      chain = ElementPath.append(chain, next);
    }

    // Example: output path x with a trailing chain b.c gives x.b.c.
    ElementPath outPath = ElementPath.concat(outputPath, chain);

    PathConstraint<?> newConstraint = constraint;
    if (newConstraint != null) {
      // The constraint is narrowed to the suffix appended to the output; a null constraint stays
      // null.
      newConstraint = newConstraint.restrictTo(chain);
      // Example: if no alternative's output path agrees with the chain, restrictTo returns an
      // empty constraint and the refinement fails.
      if (newConstraint.isUnsatisfiable()) {
        // trivial contradiction
        throw DataFlowSolver.CONFLICT;
      }
    }

    // When passed to the ExtractionResult constructor, previous becomes the new node's input path
    // and outPath its output path.
    return new ExtractionResult(previous, outPath, newConstraint);
  }

  public Fact getFact() {
    return fact;
  }

  public void setFact(Fact fact) {
    this.fact = fact;
  }

  public int getDepth() {
    return depth;
  }

  public KillSet getAnchor() {
    return anchor;
  }

  public ElementPath getOutputPath() {
    return outputPath;
  }

  public ElementPath getInputPath() {
    return inputPath;
  }

  public RootNode getRoot() {
    return root;
  }

  public PathChainNode getParent() {
    return parent;
  }
}
