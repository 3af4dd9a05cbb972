/*
 * Names the entry value of one variable declaration as a slot identified by that declaration.
 */
package cn.com.solbevel;

/**
 * The value a local variable or parameter holds on entry to the function.
 */
public final class LocalSlot extends Slot {
    public final VariableDeclaration loc;

    public LocalSlot(VariableDeclaration loc) {
        this.loc = loc;
    }

    @Override
    public String toString() {
        // Prints the declaration's own toString inside entry(...).
        return "entry(" + loc + ")";
    }
}
