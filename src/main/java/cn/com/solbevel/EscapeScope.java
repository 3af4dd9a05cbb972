/*
 * Wraps one Assignment as a branch of kind ESCAPE, taking its location and node from that
 * assignment; two instances are equal only when they wrap the very same assignment object.
 */
package cn.com.solbevel;

public class EscapeScope extends Branch {
  private final Assignment statement;
    
    public EscapeScope(final Assignment statement) {
        this.statement = statement;
    }

  @Override
  public AbstractSourceLocation getLocation() {
    return this.statement.getLocation();
  }

  
  public Assignment getStatement() {
    return this.statement;
  }
  
  @Override
  public String getNodeName() {
    return "escape: " + super.getNodeName();
  }
  
  @Override
  public String toString() {
    return "escape(" + this.statement.toString() + ")";
  }

  @Override
    public BranchCategory getKind() {
        return BranchCategory.ESCAPE;
    }

  @Override
  public int hashCode() {
    return this.statement.hashCode();
  }
  
  @Override
  public boolean equals(final Object o) {
    // Identity of the wrapped assignment decides, not its equals; hashCode still agrees, since the
    // same statement object always gives the same hash.
    if (o instanceof EscapeScope && this.statement == ((EscapeScope) o).statement)
      return true;
    return false;
  }

  @Override
  public ProgramNode getNode() {
    return this.getStatement();
  }
}
