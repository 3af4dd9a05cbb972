/*
 * Walks each function with a fresh ComplexityCounter and reports the whole function when its
 * weight passes a fixed threshold.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ComplexityRule extends SecurityRule {
  private final int threshold = 15;

  @Override
  public List<? extends ProgramNode> collectMatches(FunDecl function) {
    ComplexityCounter counter = new ComplexityCounter(this);

    function.accept(counter, null);

    List<ProgramNode> result = new ArrayList<>();

    // Strictly greater than 15: a count of 15 gives an empty list, 16 gives a list holding only
    // the function.
    if (counter.getCount() > threshold) {
      result.add(function);
    }

    return result;
  }

  @Override
  public String getId() {
    return "C938E520-4244-408A-86B5-241F1F96C5EA";
  }
}
