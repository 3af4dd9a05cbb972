/*
 * Serializing a FunDecl here only calls its registerSelf; the id goes to AsyncCache.
 */
package cn.com.solbevel;

class ResetVisitor extends AsyncCache<FunDecl> {
  ResetVisitor(final String id) {
    super(id);
  }
  
  @Override
  public void serialize(final FunDecl function) {
    function.registerSelf();
  }
}
