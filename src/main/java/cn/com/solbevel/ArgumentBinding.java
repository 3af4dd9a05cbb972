/*
 * Records, for one method and one machine state, which machine variables are bound to which
 * parameter positions. applyTo replays them as facts into a new FlowState at a callee's entry
 * block. Equality and hashing use the method, the state and the argument map together, so two
 * bindings differ as soon as any argument value differs. name() is the state machine's name, which
 * the binding stores use as the grouping key.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArgumentBinding implements NamedItem, Serializable {
    private final FunctionDescriptor method;
    private MachineState state;
    /**
     * Keys are zero-based parameter indexes, and each index holds the set of variables recorded
     * for it.
     */
    private Map<Integer,Set<MachineVariable>> argValues;

    public ArgumentBinding(FunctionDescriptor method, FlowState config) {
        this.method = method;
        this.state = config.getState();
        int paramCount = method.getParamTypes().length;
        this.argValues = new HashMap<>(paramCount);
    }

    /**
     * 记录e与第argIndex个参数的绑定关系，argIndex超出参数个数时忽略
     */
    public void addArgValue(int argIndex, MachineVariable e) {

        // Example: with two declared parameter types, index 2 is ignored while indexes 0 and 1 are
        // stored.
        if (argIndex>=method.getParamTypes().length)
            return;

        Integer key = argIndex;
        Set<MachineVariable> set = argValues.get(key);
        if (set==null) {
            set = new HashSet<>();
            argValues.put(key, set);
        }

        set.add(e);
    }

    public FunctionDescriptor getMethod() {
        return method;
    }


    public MachineState getState() {
        return state;
    }

    public void setState(MachineState state) {
        // The assertion keeps name() stable, so the binding stays under the same key in name-keyed
        // maps; it is only checked when assertions are enabled.
        assert state.getName().equals(this.state.getName())
                : "New state must have the same name as the old state.";
        this.state = state;
    }

    /**
     * 将绑定关系应用到分析器上
     */
    public FlowState applyTo(FunctionControlFlowAnalyzer analyzer) {
        FunDecl funDecl = analyzer.getMethod();
        List<VariableDeclaration> args = funDecl.getNestedDecls();
        FlowState config = new FlowState(analyzer, state, analyzer.getEntryBlock(), funDecl.getLocation());
        for (Map.Entry<Integer,Set<MachineVariable>> entry : argValues.entrySet()) {
            Integer argIdx = entry.getKey();
            // The bound is the analyzer's declaration list, which can be shorter than the
            // parameter types counted when the values were added.
            if (argIdx >= args.size())
                continue;
            for (MachineVariable e : entry.getValue()) {
                // withFact returns a new FlowState, so config is reassigned to keep earlier
                // bindings. The cast fails if the declaration at that index is not a VariableDeclaration.
                config = config.withFact(e, args.get(argIdx));
            }
        }
        return config;
    }

    public String toString() {
        return state + ": " + argValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArgumentBinding binding = (ArgumentBinding) o;

        if (!method.equals(binding.method)) return false;
        if (!state.equals(binding.state)) return false;
        if (!argValues.equals(binding.argValues)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // state and argValues are mutable, so changing them after the binding is used as a hash
        // key breaks later lookups.
        int result = method.hashCode();
        result = 29 * result + state.hashCode();
        result = 29 * result + argValues.hashCode();
        return result;
    }

    public boolean hasArgValues() {
        return ! argValues.isEmpty();
    }

    @Override
    public String name() {
        return state.getMachine().getName();
    }
}
