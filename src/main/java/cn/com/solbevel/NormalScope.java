/*
 * Wraps any program node as a branch of kind NORMAL, with no source location; equality and hashing
 * both follow the wrapped node.
 */
package cn.com.solbevel;

public class NormalScope extends Branch {
    private final ProgramNode statement;
    
    public NormalScope(final ProgramNode statement) {
        this.statement = statement;
    }

    @Override
    public ProgramNode getNode() {
      return this.statement;
    }
    
    @Override
    public int hashCode() {
      return this.statement.hashCode();
    }
    
    @Override
    public boolean equals(final Object o) {
        // Two scopes over distinct but equal nodes stay unequal, because the nodes are compared
        // with == here.
        if (o instanceof NormalScope && this.statement == ((NormalScope) o).statement)
            return true;
        return false;
    }
    
    @Override
    public AbstractSourceLocation getLocation() {
      return null; // We have none.
    }
    
    @Override
    public String toString() {
        return "nst(" + this.statement + ")";
    }

    @Override
    public BranchCategory getKind() {
        return BranchCategory.NORMAL;
    }
}
