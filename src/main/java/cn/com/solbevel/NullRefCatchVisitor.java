/*
 * During a walk, records the first child of each catch block whose caught type's raw name is
 * exactly System.NullReferenceException.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class NullRefCatchVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<ProgramNode> matches = new ArrayList<>();
  final NullRefCatchRule owner;

  public NullRefCatchVisitor(NullRefCatchRule owner) {
    this.owner = owner;
  }

  public List<ProgramNode> getMatches() {
    return matches;
  }

  @Override
  public Object visit(Block statement, Object param) {
    if (statement == null) {
      return null;
    }

    if (statement.isCatch()) {
      TypeRef caught = statement.getCaughtType();

      if (caught != null) {
        TypeMeta caughtType = caught.getTypeMeta();

        // A catch type that resolves to no metadata returns here without handing the block to the
        // default traversal.
        if (caughtType == null) {
          return null;
        }

        if (caughtType.getRawName().equals("System.NullReferenceException")) {
          // Child 0 of the catch block is recorded rather than the block itself.
          matches.add(statement.getChild(0));
        }
      }
    }

    // Traversal continues after the check, so nested catch blocks are also examined.
    super.accept(statement, param);
    return null;
  }
}
