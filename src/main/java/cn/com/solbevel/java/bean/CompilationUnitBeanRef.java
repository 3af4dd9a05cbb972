/*
 * Keeps a CompilationUnitBean behind a java.lang.ref.Reference from ReferenceFactory, so the held
 * tree may be cleared. get returns the held tree while it is still present; otherwise it asks
 * CacheRegistry for the tree stored under the SourceFileSet key, or returns null when no key was
 * given.
 */
package cn.com.solbevel.java.bean;

import cn.com.solbevel.CacheRegistry;
import cn.com.solbevel.ValueHandle;
import cn.com.solbevel.ReferenceFactory;
import cn.com.solbevel.util.SourceFileSet;

import java.lang.ref.Reference;

public class CompilationUnitBeanRef implements ValueHandle<CompilationUnitBean> {
	private Reference<CompilationUnitBean> ref;
	private SourceFileSet key;

	public CompilationUnitBeanRef(CompilationUnitBean r, SourceFileSet k) {
		ref = ReferenceFactory.createReference(r);
		key = k;
	}

	@Override
	public CompilationUnitBean get() {
		final CompilationUnitBean fun = ref.get();
		if (fun != null) {
			return fun;
		}
		if (key == null) {
			return null;
		}
		return CacheRegistry.getAst(key);
	}
}
