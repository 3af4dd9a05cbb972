/*
 * Like OperationRule, but methodSignature wraps each ReceiverRef in a NullSafePair.
 */
package cn.com.solbevel;

import java.util.List;

public abstract class WrappedRule extends CodedRuleBase {

    public abstract List<NullSafePair<ReceiverRef>> methodSignature(FunctionDescriptor method);
}
