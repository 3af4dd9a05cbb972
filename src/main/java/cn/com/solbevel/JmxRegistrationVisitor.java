/*
 * Visits the function calls in a declaration and finds calls to registerMBean on a type that
 * implements javax.management.MBeanServer. For each such call it reports the label "JMXBean" on
 * the type metadata of every possible value of the first argument. The LabelRegistry travels as
 * the visitor's parameter.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Set;

public class JmxRegistrationVisitor extends DefaultNodeVisitor<Object, Object>{
	final JmxBeanDetector detector;

	public JmxRegistrationVisitor(JmxBeanDetector detector) {
		this.detector = detector;
	}

	/**
	 * Any failed check (unresolved call, other name, no owner, non-MBeanServer owner, no
	 * arguments, no candidate set) ends this call's check without a report.
	 */
	public void visitRegisterCall(FunctionCall call, LabelRegistry registry) {
		FunctionDescriptor desc = call.resolveFunction();
		if (desc == null) {
			return;
		}

		if (!"registerMBean".equals(desc.getName())) {
			return;
		}

		TypeMeta owner = desc.getOwner();
		if (owner == null) {
			return;
		}

		if (!JmxBeanDetector.implementsType(owner, "javax.management.MBeanServer")) {
			return;
		}

		List<ResolvedType> args = detector.getArgValues(call);
		if (args.isEmpty()) {
			return;
		}
		ResolvedType arg0 = args.get(0);

		Set<TypeRef> candidateTypes = arg0.getPossibleValues(true);
		if (candidateTypes == null) {
			return;
		}

		// A null candidate or a candidate without type metadata stops the loop, so candidates
		// after it are not reported.
		for (TypeRef candidateType : candidateTypes) {
			if (candidateType == null) {
				return;
			}
			TypeMeta desc2 = candidateType.getTypeMeta();
			if (desc2 == null) {
				return;
			}
			detector.report(detector.ruleId, registry, desc2, "JMXBean");
		}
	}

	@Override
	public Object visit(FunctionCall call, Object p) {
		// The visit parameter is assumed to be the LabelRegistry passed through decl.accept.
		visitRegisterCall(call, (LabelRegistry)p);
		// Lets the base visitor continue with this call after the check.
		super.accept(call, p);
		return null;
	}
}
