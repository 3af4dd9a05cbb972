/*
 * Collects the variable arguments of calls to methods that override a member of a
 * ServiceContractAttribute-annotated super type of the owner. A call qualifies only when its first
 * argument is a variable.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ServiceContractVisitor2 extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final ServiceContractRule2 rule;

	public ServiceContractVisitor2(ServiceContractRule2 rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

	private void checkNode(FunctionCall node) {
		FunctionDescriptor functionMeta = node.resolveFunction();
		if (functionMeta == null) {
			return;
		}
		List<ResolvedType> arguments = this.rule.getArgValues(node);
		if (arguments.isEmpty()) {
			return;
		}
		ResolvedType argument = arguments.get(0);
		// A null or non-variable first argument ends the check, even if later arguments are
		// variables.
		if (!(argument instanceof VarNode)) {
			return;
		}
		TypeMeta ownerType = functionMeta.getOwner();
		if (ownerType == null) {
			return;
		}
		Set<TypeMeta> typeSet = ownerType.getSuperTypeSet();
		// Each qualifying super type adds the variables again, so a method overriding members of
		// two annotated contracts reports its variable arguments twice.
		for (TypeMeta type : typeSet) {
			if (!rule.hasAnnotation(type, "System.ServiceModel.ServiceContractAttribute")) {
				continue;
			}
			boolean isOverrides = type.getAllMethods().stream().anyMatch(m -> functionMeta.overridesFrom(m));
			if (isOverrides) {
				for(ResolvedType arg:arguments) {
					if(arg instanceof VarNode) {
						results.add(arg);
					}
				}
			}
		}
	}
}
