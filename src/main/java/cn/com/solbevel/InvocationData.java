/*
 * Holds a call's target Block, its TryCatch argument list and an optional tail Block. CallNode
 * reads and writes these parts and maps them to child positions 0, 1 to n and n+1. The argument
 * list is null until set.
 */
package cn.com.solbevel;

import java.util.List;

public class InvocationData extends AstAttributes {
    private Block target;
    private List<TryCatch> arguments;
    private Block tail;

    public Block getTarget() {
        return target;
    }

    public void setTarget(Block target) {
        this.target = target;
    }

    public List<TryCatch> getArguments() {
        return arguments;
    }

    public void setArguments(List<TryCatch> arguments) {
        this.arguments = arguments;
    }

    public Block getTail() {
        return tail;
    }

    public void setTail(Block tail) {
        this.tail = tail;
    }
}
