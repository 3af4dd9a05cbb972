/*
 * While walking a function body, gathers each call that resolves to SaveChanges or
 * SaveChangesAsync on a type implementing DbContext; DbContextSaveDetector reads getCalls after
 * the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SaveChangesCollector extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> calls = new ArrayList<FunctionCall>();
  final AntiForgeryRule owner;

  public SaveChangesCollector(AntiForgeryRule owner) {
    this.owner = owner;
  }

  public List<FunctionCall> getCalls() {
    return calls;
  }

  @Override
  public Object visit(FunctionCall node, Object param) {
    collectIfSaveChanges(node);
    // Traversal continues into the call after the check, so save calls nested beneath it are also
    // reached.
    super.accept(node, param);
    return null;
  }

  private void collectIfSaveChanges(FunctionCall node) {
    if (node == null) {
      return;
    }

    FunctionDescriptor functionDesc = node.resolveFunction();
    TypeMeta owner = functionDesc.getOwner();

    // Pattern.matches needs the whole name to fit, so SaveChanges and SaveChangesAsync pass while
    // SaveChangesLater does not; the owner must also implement DbContext.
    if (Pattern.matches("SaveChanges(Async)?", functionDesc.getName())
        && AntiForgeryRule.implementsType(owner, "Microsoft.EntityFrameworkCore.DbContext")) {
      calls.add(node);
    }
  }
}
