/*
 * Hash key for a call site, built from its source location and argument count, so two calls at one
 * location with different argument counts stay distinct.
 */
package cn.com.solbevel;

import java.io.Serializable;

class CallSiteKey implements Serializable {
    private final AbstractSourceLocation context;
    private final int argCount;

    public CallSiteKey(FunctionCall e) {
        this.context = e.getLocation();
        this.argCount = e.getArgumentCount();        
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallSiteKey)) {
            return false;
        }
        CallSiteKey key = (CallSiteKey) obj;
        return key.argCount == this.argCount && context.equals(key.context);
    }

    @Override
    public int hashCode() {
        // Adds the argument count to the location hash, using the same two fields that equals
        // compares.
        return context.hashCode() + argCount;
    }
}
