/*
 * Base for rules that map a resolved method to a list of ReceiverRef values through
 * methodSignature.
 */
package cn.com.solbevel;

import java.util.List;

public abstract class OperationRule extends CodedRuleBase {
    public abstract List<ReceiverRef> methodSignature(FunctionDescriptor method);
}
