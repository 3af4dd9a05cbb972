/*
 * Holds a taint set behind a reference from ReferenceFactory, and reloads it from CacheRegistry by
 * its id once the referent is cleared.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;

class SoftTaintRef implements ValueHandle {
    private Reference<TaintSet> softRef;
    private Long storedId;

    SoftTaintRef(TaintSet records, Long id) {
        softRef = ReferenceFactory.createReference(records);
        storedId = id;
    }

    public TaintSet resolve() {
        TaintSet referent = softRef.get();
        if (referent != null) {
            return referent;
        }

        // With no id there is nothing to reload from, so a cleared reference yields null.
        if (storedId == null) {
            return null;
        }

        try {
            referent = CacheRegistry.getTerminalSet(storedId);
        } catch (Exception e) {
            // no-op
        }

        softRef = ReferenceFactory.createReference(referent);
        return referent;
    }

    @Override
    public Object get() {
        return resolve();
    }
}
