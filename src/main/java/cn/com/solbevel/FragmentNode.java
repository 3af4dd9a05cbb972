/*
 * Applies the matching fragment rule at each leaf call: inputs become FragmentParts bound to their
 * source operands, and outputs receive a FragmentResult that joins those parts.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class FragmentNode extends DefinitionTracker {
	final FragmentCalculator calculator;
	FragmentNode(FragmentCalculator calculator, DefaultFlowBuilder model, LoadSink<Location> instrument) {
		super(model, instrument);
		this.calculator = calculator;
	}

	@Override
	public void visitLeaf(FunctionCall call) {
		FragmentRule rule = calculator.rules.findRule(call);
		if (rule == null) {
			return;
		}

		// Unresolved inputs are skipped, so results may hold fewer parts than rule.inputs; all
		// outputs share this one list.
		List<FragmentPart> results = new ArrayList<>();
		for (int index = 0; index < rule.inputs.length; ++index) {
			ReceiverRef input = rule.inputs[index];
			var ref = calculator.evaluateFragment(call, input);
			if (ref != null) {
				FragmentPart result = new FragmentPart(ref.path);
				pending.assign(ref.base, result, FragmentPart.ASSIGNER);
				results.add(result);
			}
		}

		for (ReceiverRef output : rule.outputs) {
			// The return value is recorded in the calculator's cache, where sourcesOfCall finds
			// it, rather than assigned to a base.
			if (output.kind == ReceiverKind.RETURN) {
				var result = new FragmentResult(results, output.path);
				calculator.cache.put(call, result);
			} else {
				var ref = calculator.evaluateFragment(call, output);
				if (ref != null) {
					var result = new FragmentResult(results, ref.path);
					pending.assign(ref.base, result, FragmentResult.ASSIGNER);
				}
			}
		}
	}
}
