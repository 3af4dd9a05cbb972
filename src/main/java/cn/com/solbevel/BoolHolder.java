/*
 * Mutable flag, false at creation, that a visitor sets to report its result.
 */
package cn.com.solbevel;

class BoolHolder {
    private boolean set;
    
    BoolHolder() {
        super();
        this.set = false;
    }
    
    public boolean isSet() {
        return this.set;
    }
    
    public void setValue(final boolean value) {
        this.set = value;
    }
}
