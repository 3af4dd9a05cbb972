/*
 * Receives pairs of a source file set and a compilation unit bean from the AsyncCache base and
 * stores each into the shared AST cache, keyed by the file set.
 */
package cn.com.solbevel;

import cn.com.solbevel.java.bean.CompilationUnitBean;

import org.apache.commons.lang3.tuple.Pair;

class CompilationUnitConsumer
    extends AsyncCache<Pair<cn.com.solbevel.util.SourceFileSet, CompilationUnitBean>> {

  CompilationUnitConsumer(String name) {
    super(name);
  }

  @Override
  public void serialize(Pair<cn.com.solbevel.util.SourceFileSet, CompilationUnitBean> pair) {
    // Nothing is stored when no AST cache is registered.
    if (CacheRegistry.astCache != null) {
      CacheRegistry.astCache.put(pair.getKey(), pair.getValue());
    }
  }
}
