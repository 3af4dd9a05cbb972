package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * A sink rule that carries taint on instead of reporting it: the taint that reaches its receiver
 * passes to the call's result when the condition holds, or through the rule's own filter when it
 * has no condition.
 */
public interface PropagatorRule extends Rule2 {

    @Nullable
    ContextFilter condition();

    RuleSetFilter filter();
}
