/*
 * Names the operands a call reads as fragment inputs and those given the combined result.
 */
package cn.com.solbevel;

class FragmentRule {
	public final ReceiverRef[] inputs;
	public final ReceiverRef[] outputs;
	FragmentRule(ReceiverRef input, ReceiverRef output) {
		this(new ReceiverRef[] { input }, new ReceiverRef[] { output });
	}
	FragmentRule(ReceiverRef[] inputs, ReceiverRef[] outputs) {
		this.inputs = inputs;
		this.outputs = outputs;
	}
}
