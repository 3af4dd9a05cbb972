/*
 * Walked over a function by ComplexityRule, which reads getCount once the walk ends; the count
 * starts at zero for each new instance.
 */
package cn.com.solbevel;

// sums a weight for each branching node visited
class ComplexityCounter extends DefaultNodeVisitor<Object, Object> {
  private int count = 0;
  final ComplexityRule owner;

  ComplexityCounter(ComplexityRule owner) {
    this.owner = owner;
  }

  public int getCount() {
    return count;
  }

  @Override
  public Object visit(PairNode node, Object param) {
    count++;
    super.accept(node, param);
    return null;
  }

  @Override
  public Object visit(TripleNode node, Object param) {
    // Triple nodes weigh two; pair, call and link nodes weigh one. Three pair nodes plus one
    // triple node give 3 + 2 = 5.
    count += 2;
    super.accept(node, param);
    return null;
  }

  @Override
  public Object visit(CallNode node, Object param) {
    count++;
    super.accept(node, param);
    return null;
  }

  @Override
  public Object visit(Link node, Object param) {
    count++;
    super.accept(node, param);
    return null;
  }
}
