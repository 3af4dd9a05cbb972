/*
 * Frontier backed by java.util.Stack, so nodes come out last in, first out, and pop on an empty
 * frontier throws EmptyStackException.
 */
package cn.com.solbevel;

import java.util.Stack;

class StackFrontier<N> implements Frontier<N> {

  private Stack<N> stack;

  StackFrontier() {
    this.stack = new Stack<N>();
  }

  public void push(N node) {
    stack.push(node);
  }

  public N pop() {
    return stack.pop();
  }

  public boolean isEmpty() {
    return stack.isEmpty();
  }

  public void clear() {
    stack.clear();
  }

}
