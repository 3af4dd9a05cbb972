/*
 * Iterates over (output, input, list) triples for a chain node. With no constraint, it yields
 * exactly one triple made from the node's own output and input paths and a null list. Otherwise it
 * walks the constraint's triples and puts the node's input path in front of each middle path. next
 * forwards to nextTriple, and remove is unsupported.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.Triple;

public class TripleIterator implements Iterator {

  final PathChainNode node;

  protected Iterator<Triple<ElementPath, ElementPath, PersistentList>> delegate;

  protected boolean pending;

  protected TripleIterator(PathChainNode node) {
    this.node = node;

    if (node.constraint == null) {
      delegate = null;
    } else {
      delegate = node.constraint.iterator();
    }

    // pending marks that the single unconstrained triple has not been returned yet.
    pending = (node.constraint == null);
  }

  @Override
  public boolean hasNext() {
    return pending || (delegate != null && delegate.hasNext());
  }

  public Triple<ElementPath, ElementPath, PersistentList> nextTriple() {
    if (pending) {
      pending = false;
      return Triple.of(
          node.getOutputPath(), node.getInputPath(), (PersistentList) null);
    }

    if (delegate != null) {
      Triple<ElementPath, ElementPath, PersistentList> tripleValue = delegate.next();
      // For example, node input a and constraint middle b give input a.b; left and right pass
      // through unchanged.
      ElementPath input = ElementPath.concat(node.getInputPath(), tripleValue.getMiddle());
      return Triple.of(tripleValue.getLeft(), input, tripleValue.getRight());
    }

    throw new NoSuchElementException();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object next() {
    return nextTriple();
  }
}
