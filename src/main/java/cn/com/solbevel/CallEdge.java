/*
 * A call-graph Edge from caller to callee; fastjson serializes only those two properties, and
 * withCallee copies the caller into a new CallEdge.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"caller", "callee"})
public class CallEdge extends Edge {

    public CallEdge() {

    }
    public CallEdge(FunctionDescriptor caller, FunctionDescriptor callee) {
        super(caller, callee);
    }


    @Override
    public String getName() {
        return SHARED_INFO.getMessage();
    }

    @Override
    public Edge withCallee(FunctionDescriptor callee) {
        return new CallEdge(getCaller(), callee);
    }

    // Built once and shared by every CallEdge as the source of its name.
    private static final LogMessage SHARED_INFO = new LogMessage(0, 1600, new Object[0]);
}
