package cn.com.solbevel;

import java.io.Serializable;

/**
 * A directed edge between two functions; equality depends on exact subclass, caller and callee.
 */
public abstract class Edge implements Serializable {
    /**
     * The caller.
     */
    private FunctionDescriptor caller;
    public Edge(){

    }
    public void setCaller(FunctionDescriptor function) {
        this.caller = function;
    }

    public void setCallee(FunctionDescriptor function) {
        this.callee = function;
    }

    /**
     * The callee
     */
    private FunctionDescriptor callee;

    /**
     * Both ends are required here; null for either throws.
     */
    public Edge(FunctionDescriptor caller, FunctionDescriptor callee) {
        if (caller == null || callee == null) {
            throw new NullPointerException();
        }
        this.caller = caller;
        this.callee = callee;
    }

    /**
     * Returns the caller (source) of the edge.
     * @return The function which initiated the call creating this edge.
     */
    public FunctionDescriptor getCaller() {
        return caller;
    }

    /**
     * Returns the callee of the call edge
     * @return The function that is being called along this edge.
     */
    public FunctionDescriptor getCallee() {
        return callee;
    }

    /**
     * Abstract method to obtain the name of this edge.
     * @return The name/type of this edge as a string.
     */
    public abstract String getName();

    /**
     * Returns this edge but with a new callee
     * @param callee The new callee
     * @return An Edge with the same type as this Edge, but with a new callee.
     */
    public abstract Edge withCallee(FunctionDescriptor callee);


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Edge edge = (Edge) o;
        // Edges of different subclasses are never equal, even between the same two functions.
        return callee.equals(edge.callee) && caller.equals(edge.caller);
    }

    @Override
    public int hashCode() {
        int result = caller.hashCode();
        // For example, caller hash 1 and callee hash 2 give 29 * 1 + 2 = 31.
        result = 29 * result + callee.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getCaller().getDisplayName() + "->" + getCallee().getDisplayName();
    }
}
