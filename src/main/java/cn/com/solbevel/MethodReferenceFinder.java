/*
 * Abstract base whose subclasses map a function descriptor to a list of receiver references.
 */
package cn.com.solbevel;

import java.util.List;

public abstract class MethodReferenceFinder extends CodedRuleBase {
    public abstract List<ReceiverRef> methodSignature(FunctionDescriptor functionDescriptor);
}
